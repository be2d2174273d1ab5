/*
 * Reads polyline and polygon shapes from a shapefile. The constructor reads only the header, and
 * the file counts as valid only when its leading big-endian int is 9994. The version, shape type
 * and bounding box are stored little-endian, so each is byte-swapped after DataInputStream reads
 * it big-endian. The first getVectorLayer call on a valid object runs readData, which walks the
 * records after the header. Each part of a type 3 or type 5 shape becomes a blue LineString or
 * Polygon, and records of any other type are skipped.
 */
package com.selrifen.androidar.data.gis.vector;

import android.graphics.Color;
import android.graphics.RectF;

import com.google.android.maps.GeoPoint;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

public class Shapefile {
	private VectorLayer vectorLayer = new VectorLayer();

	private boolean valid = false;
	private boolean dataRead = false;

	private int shapeType = -1;
	private int vers = -1;
	private int pointCount = -1;
	private int shapeCount = -1;
	private int fLen = -1;

	private String filename = "";

	private RectF bounds;

	public Shapefile(String filename) {
		this.filename = filename;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);

			DataInputStream ds = new DataInputStream(fis);

			if (ds.readInt() == 9994) {
				valid = true;
			}

			// Skips bytes 4 to 23, so the file length comes from offset 24, the version from 28,
			// the shape type from 32 and the bounding box from 36; the 32 skipped bytes then end
			// the header at 100.
			ds.skip(5 * 4); // skip 5 ints

			fLen = ds.readInt();
			vers = littleToBig(ds.readInt());
			shapeType = littleToBig(ds.readInt());

			double xmin = littleLongToBigDouble(ds.readLong());
			double ymin = littleLongToBigDouble(ds.readLong());
			double xmax = littleLongToBigDouble(ds.readLong());
			double ymax = littleLongToBigDouble(ds.readLong());

			bounds = new RectF((float) xmin, (float) ymin, (float) xmax,
					(float) ymax);
			System.out.println(bounds);
			ds.skip(4 * 8); // skip Z and M ranges

			System.out.println(fLen);
			System.out.println(vers);
			System.out.println("ShapeType: " + shapeType + " "
					+ shapeName(shapeType));

		} catch (IOException e) {
			System.out.println("IOException");
			e.printStackTrace();

			// A file that is too short ends in EOFException, which is an IOException, so the file
			// is invalid even if its leading int matched.
			valid = false;

		} finally {
			closeQuietly(fis);
		}
	}

	private String shapeName(int shapeType) {
		return shapeType == 0 ? "Null shape" : shapeType == 1 ? "Point"
				: shapeType == 3 ? "Polyline" : shapeType == 5 ? "Polygon"
						: shapeType == 8 ? "MultiPoint"
								: shapeType == 11 ? "PointZ"
										: shapeType == 13 ? "PolyLineZ"
												: shapeType == 15 ? "PolygonZ"
														: shapeType == 18 ? "MultiPointZ"
																: shapeType == 21 ? "PointM"
																		: shapeType == 23 ? "PolyLineM"
																				: shapeType == 25 ? "PolygonM"
																						: shapeType == 28 ? "MultiPointM"
																								: shapeType == 31 ? "MultiPatch"
																										: "Unknown";
	}

	public VectorLayer getVectorLayer() {
		if (valid) {
			if (!dataRead) {
				this.readData();
			}
			vectorLayer.bounds = bounds;
			return vectorLayer;
		} else {
			return new VectorLayer();
		}
	}

	public String toString() {
		if (!valid) {
			return "Invalid Shapefile";
		} else {
			return "Shapefile: Version " + vers + ", Shapetype "
					+ shapeName(shapeType);
		}
	}

	private class ShapefilePoint {
		public double x;
		public double y;
	}

	public RectF getBounds() {
		if (valid) {
			return bounds;
		} else {
			return new RectF(0, 0, 0, 0);
		}
	}

	int littleToBigShort(int i) {
		return ((i >> 8) & 0xff) + ((i << 8) & 0xff00);
	}

	/**
	 * Reverses the four bytes, so 0x01020304 becomes 0x04030201; the masks keep the parts apart,
	 * so adding them equals OR-ing them.
	 */
	int littleToBig(int i) {
		return (((i) & 0xff) << 24) + (((i) & 0xff00) << 8)
				+ (((i) & 0xff0000) >> 8) + (((i) >> 24) & 0xff);
	}

	long littleToBig(long i) {
		long ret = ((i >> 0) & 0xffL) << 56 | ((i >> 8) & 0xffL) << 48
				| ((i >> 16) & 0xffL) << 40 | ((i >> 24) & 0xffL) << 32
				| ((i >> 32) & 0xffL) << 24 | ((i >> 40) & 0xffL) << 16
				| ((i >> 48) & 0xffL) << 8 | ((i >> 56) & 0xffL);
		return ret;
	}

	/**
	 * Reinterprets the double's bits, reverses the eight bytes and reinterprets them back, turning
	 * a value read big-endian into the little-endian value the file stored.
	 */
	double littleToBig(double d) {
		long temp = Double.doubleToRawLongBits(d);
		return Double.longBitsToDouble(littleToBig(temp));
	}

	double littleLongToBigDouble(long l) {
		return Double.longBitsToDouble(littleToBig(l));
	}

	private void readData() {
		if (valid) {

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filename);

				DataInputStream ds = new DataInputStream(fis);

				ds.skipBytes(100);

				while (ds.available() > 0) {
					System.out.println(ds.readInt()); // ignore record num
					// Both record header ints are big-endian. The length counts 16-bit words, so
					// the content is len * 2 bytes, and the shape type fills its first four.
					int len = ds.readInt(); // record length

					System.out.println(len * 2);

					int st = 0;
					if (len > 0) {
						st = littleToBig(ds.readInt());
					}

					System.out.println("ShapeType: " + st + " "
							+ shapeName(st));

					shapeCount++;

					if (st != 3) {
						if (st != 5) {
							System.out.println("SKIPPING");
							if (len > 0) {

								ds.skip(len * 2 - 4);
							} else {
								ds.skip(len * 2);
							}
							continue;
						}
					}

					LinkedList<GeoPoint> gpoints = new LinkedList<GeoPoint>();
					Polygon polygon;
					LineString lineString;

					// skip bounding box
					ds.readDouble();
					ds.readDouble();
					ds.readDouble();
					ds.readDouble();

					// After the type and the 32-byte box, these two counts bring the consumed
					// content to 44 bytes, the 4 * 11 used below.
					int partCount = littleToBig(ds.readInt());
					int pointCount = littleToBig(ds.readInt());

					// the parts and points must fit in the record content
					if (partCount < 0 || pointCount < 0
							|| 4L * partCount + 16L * pointCount > 2L * len - 44) {
						// The counts are compared in long arithmetic so large values cannot
						// overflow before the arrays are sized. This exception goes to the catch
						// below, which also discards features from earlier records.
						throw new IOException("Invalid record: " + partCount
								+ " parts, " + pointCount + " points");
					}

					this.pointCount += pointCount;

					int[] partStart = new int[partCount];
					ShapefilePoint[] points = new ShapefilePoint[pointCount];

					for (int i = 0; i < partCount; i++) {
						partStart[i] = littleToBig(ds.readInt());
						System.out.println("Part Start: " + partStart[i]);
					}

					int currentPart = 0;
					for (int i = 0; i < pointCount; i++) {
						points[i] = new ShapefilePoint();

						points[i].x = littleToBig(ds.readDouble());
						points[i].y = littleToBig(ds.readDouble());

						// x is taken as longitude and y as latitude, both scaled to microdegrees:
						// y = 51.5 gives latitude 51500000.
						gpoints.add(new GeoPoint((int) (1E6 * points[i].y),
								(int) (1E6 * points[i].x)));

						// Each finished part becomes its own feature, ending at the point before
						// the next part's start. The list is replaced rather than cleared because
						// that feature keeps it.
						if (currentPart + 1 < partCount) {
							// partStart holds each part's first point index. With partStart {0, 3}
							// and 5 points, points 0 to 2 form the first feature at i = 2, and
							// points 3 and 4 form the last feature, added after the loop.
							if (i + 1 >= partStart[currentPart + 1]) {
								currentPart++;

								if (st == 5) {
									polygon = new Polygon(gpoints, Color.BLUE);
									vectorLayer.polygons.add(polygon);
								} else if (st == 3) {
									lineString = new LineString(gpoints,
											Color.BLUE);
									vectorLayer.lineStrings.add(lineString);
								}

								gpoints = new LinkedList<GeoPoint>();
							}
						}
					}

					if (st == 5) {
						polygon = new Polygon(gpoints, Color.BLUE);
						vectorLayer.polygons.add(polygon);
					} else if (st == 3) {
						lineString = new LineString(gpoints, Color.BLUE);
						vectorLayer.lineStrings.add(lineString);
					}

					System.out.println("Skipping "
							+ (len * 2 - (4 * partCount + 4 * 11 + 16
									* pointCount)));

					// Skips what is left of the record: a record of 60 words (120 bytes) with 1
					// part and 4 points uses 4 + 44 + 64 = 112 bytes, which leaves 8.
					ds.skip(len * 2 - (4 * partCount + 4 * 11 + 16 * pointCount));

				}

				// Stays false after an IOException, so the next getVectorLayer call reads the file
				// again into a fresh layer.
				dataRead = true;

			} catch (IOException e) {
				System.out.println("IOException");
				e.printStackTrace();

				vectorLayer = new VectorLayer();

			} finally {
				closeQuietly(fis);
			}

		}
	}

	/**
	 * Close errors are printed rather than thrown, so they cannot replace the outcome of the read.
	 */
	private void closeQuietly(FileInputStream fis) {
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
