/*
 * Java serialisation helpers for arbitrary streams; failures are logged with Android Log instead
 * of being thrown.
 */
package com.selrifen.androidar.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;

public abstract class ObjectSerialisation {
	/**
	 * Be carefull - this may leed to class not found errors
	 * @param in stream to read the object from
	 * @return the deserialised object, or null on failure
	 */
	public static Object deserializeObject(InputStream in) {
		ObjectInputStream oin;
		// o stays null unless readObject returns, so every caught failure yields null. The stream
		// is closed only on success.
		Object o = null, object = new Object();
		try {
			oin = new ObjectInputStream(in);
			object = oin.readObject();
			oin.close();
			o = object;
		} catch(ClassNotFoundException cnfe) {
			Log.e("deserializeObject", "class not found error",
					cnfe);
		} catch(OptionalDataException ode) {
			// eof is true when the stream holds no more data; this case gives null without
			// logging.
			if(ode.eof)
				o = null;
			else {
				Log.e("deserilizeObject", "Stream error, failed to deserialize object with " + ode.length + " bytes of primitives left available for reading. " + ode.getMessage());
				ode.printStackTrace();
			}			
		} catch(IOException ioe) {
			Log.e("deserializeObject", "io error", ioe);
		}
		return o;
	}

	public static void serializeObject(Object o, OutputStream out) {
		try {
		    // Closing the ObjectOutputStream also closes out, so callers can't write to it
		    // afterwards.
		    ObjectOutput oos = new ObjectOutputStream(out);
		    oos.writeObject(o);
		    oos.close();
		} catch (IOException e) {
			Log.e("serializeObject", "error", e);
		}
	}
}
