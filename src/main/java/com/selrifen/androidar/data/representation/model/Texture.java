package com.selrifen.androidar.data.representation.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.graph.TextureNode;
import com.selrifen.androidar.data.representation.loader.MTLOBJLoader;
import com.selrifen.androidar.utils.BitmapUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the information about a texture and its associated objects.
 */
public class Texture extends Renderable
{

	/** Perform textures loading procedure. */
	public static final int PATH_LOADER = 0;
	/** A path of the texture relative to local storage. */
	public static final int PATH_FILE_ABSOLUTE = 1;
	/**
	 * A path of the texture relative to mounted filesystem as seen when
	 * deploying or previewing the application on the mobile device.
	 */
	public static final int PATH_ASSET_ABSOLUTE = 2;

	/** Amount of background loader threads. */
	private static final int nThreads = 2;

	/** Thread pool for background texture loading. */
	private static ExecutorService loaderThreadPool = 
			Executors.newFixedThreadPool(nThreads);

	/**
	 * Interpreted according to pathType. The drawable and bitmap constructors set it to the empty
	 * string.
	 */
	private String textureFilePath;
	private int pathType = PATH_LOADER;

	BufferedImage image;
	private Bitmap bitmap;

	private Object[] assocTexNodeList;

	/**
	 * Set once a power-of-two, vertically flipped bitmap is waiting to be uploaded.
	 */
	protected volatile boolean bitmapLoaded = false;
	/**
	 * Set on a successful upload and also on every load failure, so anyone waiting on
	 * glTextureLoaded() stops waiting either way.
	 */
	protected volatile boolean loaded = false;
	protected boolean loading = false;

	private InputStream istream = null;

	private ArrayList<TextureNode> associatedTextureNodes;
	private Thread bitmapLoader = null;

	protected int gl10TextureNumber = -1;
	protected int gl20TextureNumber = -1;

	/**
	 * Instantiates a new texture.
	 * 
	 * @param glNumber
	 *            texture number found via OpenGL binding.
	 */
	public Texture(int glNumber)
	{
		associatedTextureNodes = new ArrayList<TextureNode>();
		this.gl10TextureNumber = glNumber;
		// An existing GL texture needs no bitmap, so it counts as loaded right away.
		this.loaded = true;
	}

	/**
	 * Instantiates a new texture.
	 * 
	 * @param texturePath
	 *            the path to the texture image
	 */
	public Texture(String texturePath)
	{
		this.textureFilePath = texturePath;
		this.associatedTextureNodes = new ArrayList<TextureNode>();
		this.loaded = false;
		this.gl10TextureNumber = -1;
	}

	/**
	 * Instantiates a new texture.
	 * 
	 * @param name
	 *            the name
	 * @param drawable
	 *            the drawable
	 */
	public Texture(String name, Drawable drawable)
	{
		this("");

		if (drawable instanceof BitmapDrawable)
		{
			// A BitmapDrawable's bitmap is used directly. Any other drawable is first rendered at
			// its intrinsic size.
			initWithBitmap(((BitmapDrawable) drawable).getBitmap());
		}
		else
		{

			Bitmap bitmap = Bitmap.createBitmap(
					drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);

			initWithBitmap(bitmap);

			// The rendered bitmap is recycled once initWithBitmap returns. Only the scaled and
			// flipped result stays in the field.
			bitmap.recycle();
		}
	}

	/**
	 * Instantiates a new texture.
	 * 
	 * @param name
	 *            the name
	 * @param bitmap
	 *            the bitmap
	 */
	public Texture(String name, Bitmap bitmap)
	{
		this("");
		initWithBitmap(bitmap);
	}

	/**
	 * Initializes representation with bitmap
	 * 
	 * @param bitmap
	 */
	private void initWithBitmap(Bitmap bitmap)
	{

		// Scales to power-of-two sizes and flips vertically. The intermediate b0 is recycled after
		// the flip.
		Bitmap b0 = BitmapUtil.scaleToPowerOfTwo(bitmap);
		this.bitmap = BitmapUtil.flipVertical(b0);
		this.bitmapLoaded = true;

		// A null result leaves nothing to upload, so the texture is marked finished.
		if (this.bitmap == null)
		{
			this.loaded = true;
		}

		b0.recycle();
	}

	/**
	 * Adds the associated texture node.
	 * 
	 * @param tn
	 *            the tn
	 */
	public void addAssociatedTextureNode(TextureNode tn)
	{
		associatedTextureNodes.add(tn);
		// A fresh array is built on each add, so an array already returned is not changed by later
		// additions.
		assocTexNodeList = associatedTextureNodes.toArray();
	}

	/**
	 * Gets the associated texture nodes.
	 * 
	 * @return the associated texture nodes
	 */
	public Object[] getAssociatedTextureNodes()
	{
		return assocTexNodeList;
	}

	/**
	 * Effectively loads the bitmap of the texture in background thread.
	 */
	public void loadBitmap()
	{

		// Runs off the GL thread and only fills the bitmap field. Every failure path sets loaded
		// so waiters are released, while success sets only bitmapLoaded.
		bitmapLoader = new Thread(new Runnable()
		{

			public void run()
			{

				String imgPath = Texture.this.getTextureFilePath();

				boolean loadFromFile = Texture.this.getPathType() == PATH_FILE_ABSOLUTE;
				boolean loadFromAssets = Texture.this.getPathType() == PATH_ASSET_ABSOLUTE;

				// PATH_LOADER defers to the loader's source: 1 reads from a file, 2 reads from
				// assets, and anything else gives up.
				if (Texture.this.getPathType() == PATH_LOADER)
				{

					if (MTLOBJLoader.currentLoaderSource() == 1)
						loadFromFile = true;
					else if (MTLOBJLoader.currentLoaderSource() == 2)
						loadFromAssets = true;
				}

				if (loadFromFile)
				{
					File imgFile = new File(imgPath);
					try
					{
						Texture.this.istream = new FileInputStream(imgFile);
					}
					catch (FileNotFoundException fe)
					{
						fe.printStackTrace();
						Texture.this.loaded = true;
						return;
					}
				}
				else if (loadFromAssets)
				{
					Context context = MTLOBJLoader.currentAssetContext();

					if (context == null)
					{
						Log.e("TextureNode", "No context provided for loading from assets.");
						Texture.this.loaded = true;
						return;
					}

					AssetManager assetManager = context.getAssets();

					if (assetManager == null)
					{
						Log.e("TextureNode", "No asset manager available for loading from assets. " + imgPath);
						Texture.this.loaded = true;
						return;
					}

					try
					{
						Texture.this.istream = assetManager.open(imgPath);
					}
					catch (IOException ie)
					{
						ie.printStackTrace();
						Texture.this.loaded = true;
						return;
					}
				}
				else
				{
					// no supported source: give up on this texture
					if (MTLOBJLoader.currentLoaderSource() == 0)
					{
						Texture.this.loaded = true;
						return;
					}
					Texture.this.loaded = true;
					return;
				}

				Bitmap b0 = null;

				try
				{
					b0 = BitmapFactory.decodeStream(Texture.this.istream);
				}
				catch (Exception e)
				{
					Log.e("TextureNode", "Cannot load bitmap: "
							+ e.getLocalizedMessage()
							+ "/"
							+ e.getMessage());
					e.printStackTrace();
					Texture.this.loaded = true;
					return;
				}
				finally
				{
					if (b0 == null)
					{
						try
						{
							Texture.this.istream.close();
						}
						catch (IOException ce)
						{
							ce.printStackTrace();
						}
					}
				}

				try
				{
					Texture.this.istream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					Texture.this.loaded = true;
					return;
				}

				// Same scale-then-flip step as initWithBitmap. Both intermediates are recycled and
				// a collection is requested.
				Bitmap b1 = BitmapUtil.scaleToPowerOfTwo(b0);

				if (b1 != null)
				{
					Texture.this.bitmap = BitmapUtil.flipVertical(b1);
					b1.recycle();
					b0.recycle();

					b0 = null;
					b1 = null;

					Runtime.getRuntime().gc();

					if (Texture.this.bitmap != null)
						Texture.this.bitmapLoaded = true;
					else
					{
						Texture.this.loaded = true;
						return;
					}
				}
				else
				{
					Texture.this.loaded = true;
					return;
				}
			}
		}, "TextureBitmapLoader:" + getTextureFilePath());

		// Only glVersion 2 queues a background load. Version 3 marks the bitmap loaded without
		// reading anything, and other versions do nothing.
		switch (Node.glVersion)
		{
			case Node.NODE_ANDROID_GLES20:

				// The pool is static and shared by every texture. It is recreated here because
				// destroyTexture may have shut it down.
				if (loaderThreadPool == null || loaderThreadPool.isShutdown())
					loaderThreadPool = Executors.newFixedThreadPool(nThreads);

				loaderThreadPool.execute(bitmapLoader);
				// Cleared by processingTextureFile once bitmapLoaded is seen.
				this.loading = true;

				break;
			case Node.NODE_DESKTOP_GLES20:
				this.bitmapLoaded = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Loads the texture to be used in with OpenGL 2.0.
	 */
	public void loadTextureGL20()
	{

		if (this.bitmap != null)
		{
			// Must run on the thread that owns the current GL context.
			synchronized (bitmap)
			{

				int[] tex = new int[1]; // dedicated texture storage
										// instance.

				// generates just 1 texture
				GLES20.glGenTextures(1, tex, 0);

				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);

				gl20TextureNumber = tex[0];

				// Four bytes per pixel, so a 256×256 bitmap gives 262,144 bytes.
				ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4);
				buffer.order(ByteOrder.nativeOrder());
				bitmap.copyPixelsToBuffer(buffer);

				// Only mipmap level 0 is uploaded, which is why the minification filter below must
				// not sample mipmaps.
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

				// Set filtering
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				// Set wrapping mode
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
				// In OpenGL ES 2.0, GL_REPEAT requires power-of-two dimensions, which
				// scaleToPowerOfTwo provides.
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

				// The bitmap is freed after upload. A second call takes the else branch and resets
				// gl20TextureNumber to -1.
				bitmap.recycle();

				bitmap = null;
			}
		}
		else
		{
			gl20TextureNumber = -1;
		}

		this.loaded = true;
	}

	/**
	 * Used on desktop GLES20.
	 */
	public com.jogamp.opengl.util.texture.Texture loadTextureDesktopGLES20()
	{
		return null;

	}

	/**
	 * Gets the texture file path.
	 * 
	 * @return the texture file path
	 */
	public String getTextureFilePath()
	{
		return textureFilePath;
	}

	/**
	 * Sets the texture file path.
	 * 
	 * @param textureFilePath
	 *            the new texture file path
	 */
	public void setTextureFilePath(String textureFilePath)
	{
		this.textureFilePath = textureFilePath;
	}

	/**
	 * @return value indicating whether the texture image will be loaded from
	 *         absolute file system path or from mount point as seen on
	 *         preview/deployment on the device. One of the Texture.PATH_XYZ
	 *         values.
	 */
	public int getPathType()
	{
		return pathType;
	}

	/**
	 * Set path type determining how the configured file path will be used.
	 * 
	 * @param pathType
	 *            path type chosen from the Texture.PATH_XYZ values.
	 */
	public void setPathType(int pathType)
	{
		this.pathType = pathType;
	}

	/**
	 * Gets the GL texture number.
	 * 
	 * @return the gL texture number
	 */
	public int getGlTextureNumber()
	{
		// A number comes back only when exactly one of the GL 1.0 and 2.0 numbers is set. Both set
		// or neither gives -1.
		int ret = -1;

		if (gl10TextureNumber == -1 && gl20TextureNumber != -1)
		{
			ret = gl20TextureNumber;
		}
		if (gl10TextureNumber != -1 && gl20TextureNumber == -1)
		{
			ret = gl10TextureNumber;
		}

		return ret;
	}

	/**
	 * Bitmap loaded.
	 * 
	 * @return true, if successful
	 */
	public boolean bitmapLoaded()
	{
		return this.bitmapLoaded;
	}

	/**
	 * GL texture loaded.
	 * 
	 * @return true, if successful
	 */
	public boolean glTextureLoaded()
	{
		return this.loaded;
	}

	/**
	 * Texture file load state.
	 * 
	 * @return true, if the texture file is being processed and the texture
	 *         shader is not active yet.
	 */
	public boolean processingTextureFile()
	{
		// Side effect: the loading flag is cleared as soon as the bitmap is ready.
		if (this.bitmapLoaded)
			this.loading = false;

		return loading;
	}

	/**
	 * Destructor. Frees out the background loader thread pool.
	 */
	public void destroyTexture()
	{
		// Shuts down the pool shared by all textures. Tasks already queued still run, and the next
		// loadBitmap creates a new pool.
		if (!loaderThreadPool.isShutdown())
			loaderThreadPool.shutdown();
	}
}
