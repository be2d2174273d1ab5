/*
 * Groups 2D points into density-based clusters with DBSCAN. dbscan wraps each ObjectPoint in a
 * ClusterPoint that keeps its payload object and carries visited and inCluster flags. Points with
 * too few neighbours become noise, and every other unvisited point seeds a Cluster grown by
 * expandCluster through getNeighbours. A Cluster reports its centre, radius and a bounding Rect
 * scaled by one million.
 */
package com.selrifen.androidar.utils;

import android.graphics.Rect;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;

public class ClusterUtil {
	public static class Cluster {
		// individual measurements in cluster
		public List<ClusterPoint> points;
		public Cluster() {
			// Collection storing the individual points in the cluster
			this.points = new LinkedList<ClusterPoint>();
		}
		
		/**
		 * The arithmetic mean of the member coordinates; radius is the largest distance from this
		 * centre to any member.
		 */
		public Point getCentre() {
			float avx = 0;
			float avy = 0;
			for (Point point : points) {
				avx += point.x;
				avy += point.y;
			}
			avx = avx / this.points.size();
			avy = avy / this.points.size();
			return new Point(avx, avy);
		}
		
		public double radius() {
			double max = 0;
			Point centre = getCentre();
			for (Point point : points) {
				max = Math.max(max, centre.distance(point));
			}
			return max;
		}
		
		/**
		 * Seeds the rectangle from the first and last members, then unions in every member, so the
		 * result covers all of them. Coordinates are multiplied by 1e6 and truncated to int, so
		 * 1.5 becomes 1500000.
		 */
		public Rect rectHull1E6() {
			if (!points.isEmpty()){
				
				float left =  points.get(0).x;
				float right = points.get(points.size()-1).x;
				float bottom = points.get(points.size()-1).y;
				float top = points.get(0).y;
			
				Rect rect = new Rect((int) (left*1e6), (int) (top*1e6), (int) (right*1e6), (int) (bottom*1e6));
				
				for (Point point : points) {
					rect.union((int) (point.x*1e6), (int) (point.y*1e6));
				}
				return rect;
			}
			return null;
		}
		
	};
	public static class ClusterData {
		public List<Cluster> clusters = new LinkedList<Cluster>();
		public List<ClusterPoint> noisePoints = new LinkedList<ClusterPoint>();
	} 
	
	public static class ObjectPoint extends Point {
		public Object object = null;
		
		public ObjectPoint(Point p, Object o) {
			super(p.x, p.y);
			this.object = o;
		}
		
		public ObjectPoint(Point p) {
			super(p.x, p.y);
		}
		
		public ObjectPoint(float x, float y) {
			super(x, y);
		}

		public ObjectPoint(double x, double y, Object propertiesToDisplay) {
			super(x,y);
			this.object = propertiesToDisplay;
		}
		
	}
	
	public static class ClusterPoint extends ObjectPoint {

		private Map<Point, Float> distanceTo;
		public boolean visited;
		public boolean inCluster;
		
    	ClusterPoint(float x, float y) {
			super(x, y);
			this.distanceTo = new HashMap<Point, Float>();
			this.visited = false;
		}
    	
    	ClusterPoint(ObjectPoint point) {
    		super(point);
    		this.object = point.object;
			this.distanceTo = new HashMap<Point, Float>();
			this.visited = false;
			this.inCluster = false;
		}
		
		/**
		 * Calculates the distance of this point to a reference point and
		 * stores it for better computing times
		 * @param other reference point
		 */
		void addReference(Point other) {
			this.distanceTo.put(other, (float) this.distance(other));
		}

		float refdistance(Point other) {
			if(distanceTo.containsKey(other)) {
				return distanceTo.get(other);
			} else {
				System.out.println("NOT REF");
				return (float) this.distance(other);
			}
		}
    }
	
	/**
	 * Neighbours exclude the point itself, so minPoints counts other points within eps, inclusive.
	 * With eps 1 and minPoints 2, A(0,0), B(1,0) and C(0,1) give A the neighbours B and C, so A
	 * seeds a cluster holding all three, while a lone D(5,5) becomes noise.
	 */
	public static ClusterData dbscan(List<ObjectPoint> dataPoints, double eps, int minPoints) {
		ClusterData clusterData = new ClusterData();
		List<ClusterPoint> points = new LinkedList<ClusterUtil.ClusterPoint>();
		for (ObjectPoint op : dataPoints) {
			points.add(new ClusterPoint(op));
		}
		
		List<ClusterPoint> allPoints = new LinkedList<ClusterUtil.ClusterPoint>(points);
		// Work with specific list iterator to allow removing in place
		ListIterator<ClusterPoint> it = points.listIterator();
		while (it.hasNext()) { // For each point p
			ClusterPoint p = it.next();
			if (!p.visited) {
				p.visited = true;
				List<ClusterPoint> n = getNeighbours(p, eps, allPoints);
				if (n.size() < minPoints) {
					clusterData.noisePoints.add(p);
					// Noise points leave the outer list, but a later expansion can still reach
					// them through allPoints.
					it.remove();
				} else {
					Cluster c = expandCluster(p, n, allPoints, eps, minPoints);
					clusterData.clusters.add(c);
				}
			
			}
		}
		
		// A point first marked as noise may have been absorbed later as a border point of a
		// cluster, so it is dropped from the noise list here.
		ListIterator<ClusterPoint> nit = clusterData.noisePoints.listIterator();
		while (nit.hasNext()) {
			if (nit.next().inCluster) {
				nit.remove();
			}
		}
		
		return clusterData;
	}
	
	/**
	 * Breadth-first growth: inCluster makes sure each reached point is added to the cluster only
	 * once. Only points with at least minPoints neighbours push their own neighbours onto the
	 * queue, so border points end the expansion. A point can be queued several times; visited
	 * keeps its neighbourhood from being searched again.
	 */
	private static Cluster expandCluster(ClusterPoint p, List<ClusterPoint> n, List<ClusterPoint> allPoints, double eps,
			int minPoints) {
		Cluster c = new Cluster();
		c.points.add(p);
		p.inCluster = true;
		ListIterator<ClusterPoint> it = n.listIterator();
		Queue<ClusterPoint> neighbours = new LinkedList<ClusterUtil.ClusterPoint>(n);
		
		ClusterPoint pprime = neighbours.poll();
		while (pprime != null) { // For each point p
			if (!pprime.visited) {
				pprime.visited = true;
				List<ClusterPoint> nprime = getNeighbours(pprime, eps, allPoints);
				if (nprime.size() >= minPoints) {					
					neighbours.addAll(nprime);
				}
			}
			if (!pprime.inCluster) {
				c.points.add(pprime);
				pprime.inCluster = true;
			}
			pprime = neighbours.poll();
		}		
		return c;
	}

	private static List<ClusterPoint> getNeighbours(ClusterPoint point,
			double eps, List<ClusterPoint> points) {
		List<ClusterPoint> ret = new LinkedList<ClusterUtil.ClusterPoint>();
		for (ClusterPoint b : points) {
			if (point != b) {
				if (point.distance(b) <= eps) {
					ret.add(b);
				}
			}
		}
		return ret;
	}
}
