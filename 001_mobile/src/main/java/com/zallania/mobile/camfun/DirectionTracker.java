package com.zallania.mobile.camfun;

import java.util.Vector;

/**
 * Detect the direction of the dominant edge using a voting algorithm
 */
public final class DirectionTracker 
{
	/**
	 * Width of one image row; it turns a (row, column) pair into an index into the flat image
	 * array.
	 */
	private final int width;
	private final int height;
	protected int[] scratch;
	private int[] neighborOffsets;
	private int lastDirection;
	private final int spacing;
	private final int directionCount;
	private final int maxCandidates;
	/**
	 * The candidate lists and the turn flag are static, so every instance shares them and advances
	 * the same turn.
	 */
	private static boolean oddTurn=true;
	private static Vector oddPoints;
	private static Vector evenPoints;
	/**
	 * An edge pixel plus a bit mask with one bit per direction in which an edge neighbor was
	 * found.
	 */
	private static final class Candidate 
	{
		private final int column;
		private final int row;
		private int mask;
		Candidate(final int col, final int rw)
		{
			column=col;
			row=rw;
			mask=0;
		}
		public int column()
		{
			return column;
		}
		public int row()
		{
			return row;
		}
		public void addMask(final int val)
		{
			mask|=val;
		}
		public int mask()
		{
			return mask;
		}
	}
	public final void release()
	{
		neighborOffsets=null; // let GC do its thing
		scratch=null; // let the GC do its thing
		// Clears and drops the shared lists, so any other instance will fail on its next call.
		oddPoints.removeAllElements();
		evenPoints.removeAllElements();
		oddPoints=null;
		evenPoints=null;
	}
	public DirectionTracker(final int w, final int h)
	{
		lastDirection=-1;
		spacing=2;
		directionCount=8; // four diagonal and four non-diagonal
		maxCandidates=100;
		width=w;
		height=h;
		if (oddPoints==null) oddPoints=new Vector();
		if (evenPoints==null) evenPoints=new Vector();
		// setup neighbor search for each candidate
		neighborOffsets=new int[directionCount*spacing];
		int index=0;
		// the first two are to the upper left, diagonal
		for (int i=1; i<=spacing; i++)
		{
			// Offsets only add row and column steps, so near the left or right border they land on
			// the adjacent row.
			neighborOffsets[index++]=(-width*i)-i;	
		}
		// the second two are in the up position
		for (int i=1; i<=spacing; i++)
		{
			neighborOffsets[index++]=(-width*i);
		}
		// the third two are to the upper right, diagonal
		for (int i=1; i<=spacing; i++)
		{
			neighborOffsets[index++]=(-width*i)+i;
		}
		// the fourth two are to the left
		for (int i=1; i<=spacing; i++)
		{
			neighborOffsets[index++]=(-i);		
		}
		// the fifth two are to the right
		for (int i=1; i<=spacing; i++)
		{
			neighborOffsets[index++]=(i);			
		}
		
		// the sixth two are to the lower left, diagonal
		for (int i=1; i<=spacing; i++)
		{
			neighborOffsets[index++]=(width*i)-i;			
		}
		// the seventh two are in the down position
		for (int i=1; i<=spacing; i++)
		{
			neighborOffsets[index++]=(width*i);
		}
		// the eighth two are to the lower right, diagonal
		for (int i=1; i<=spacing; i++)
		{
			neighborOffsets[index++]=(width*i)+i;
		}
	}
	/**
	 * process the edge image and report the dominant edge direction
	 * @param sobeledImage an image containing detected edges by Sobel
	 * @return index of the dominant direction, or -1 if none is dominant
	 */
	public int process(final short[] sobeledImage)
	{
		// Collecting fills one list while voting and picking read the other, so each call reports
		// on the set collected during the previous call.
		collectCandidates(sobeledImage);
		voteDirections(sobeledImage);
		return pickDirection();
	}
	/**
	 * Get results, these might be used to visualize the edge points
	 * @return the number of candidate points in the current set
	 */
	public int candidateCount()
	{
		int result;
		if (oddTurn)
		{
			result=evenPoints.size();
		}
		else
		{
			result=oddPoints.size();
		}
		return result;
	}
	/**
	 * Pick the best direction to report
	 */
	private int pickDirection()
	{
		int bestDirection;
		Vector points;
		if (oddTurn)
		{
			points=evenPoints;
		}
		else
		{
			points=oddPoints;
		}
		int count=points.size();
		int[] dirColumn=new int[directionCount];
		for (int i=0; i<directionCount; i++)
		{
			// Counts start at -1, so each count is one less than the real number of votes.
			dirColumn[i]=-1;
		}
		for (int j=0; j<count; j++)
		{
			Candidate cp=(Candidate)points.elementAt(j);
			for (int i=0; i<directionCount; i++)
			{
				if ((cp.mask()&(1<<i))==(1<<i))
				{
					dirColumn[i]++;
				}
			}
		}
		int max=-1;
		bestDirection=-1;
		for (int i=0; i<directionCount; i++)
		{
			if (dirColumn[i]>max)
			{
				max=dirColumn[i];
				bestDirection=i;
			}
		}
		// require at least a third of the points to agree on the direction
		if (max<(points.size()/3))
		{
			bestDirection=-1;
		}
		if (lastDirection!=bestDirection)
		{
			lastDirection=bestDirection;
		}
		// The list just reported on is emptied and the turn flips, so the next collection refills
		// it.
		points.removeAllElements();
		oddTurn=!oddTurn;
		return bestDirection;
	}
	/**
	 * Vote for each edge point according to its own directional criteria
	 */
	private void voteDirections(final short[] sobeledImage)
	{
		Vector points;
		if (oddTurn)
		{
			points=evenPoints;
		}
		else
		{
			points=oddPoints;
		}
		int count=points.size();
		int pixel;
		int neighbor;
		final int limit=sobeledImage.length;
		// make a directional map for each point
		for (int j=0; j<count; j++)
		{
			Candidate cp=(Candidate)points.elementAt(j);
			pixel=cp.row()*width+cp.column();
			// remove this edge point
			sobeledImage[pixel]=0;
		}
		for (int j=count; --j>=0;)
		{
			Candidate cp=(Candidate)points.elementAt(j);
			pixel=cp.row()*width+cp.column();
			// record for each of the known directions
			for (int i=directionCount*spacing; --i>=0;)
			{
				neighbor=pixel+neighborOffsets[i];
				// Index 0 is excluded as well as anything outside the array.
				if (neighbor>0 && neighbor<limit)
				{
					if (sobeledImage[neighbor]==-1)
					{
						cp.addMask(1<<(i/2));
					}
				}
			}
		}
	}
	/**
	 * Collect the edged pixels of the image as candidate points,
	 * stopping once more than maxCandidates have been found
	 */
	private void collectCandidates(final short[] sobeledImage)
	{
		Vector points;
		if (oddTurn)
		{
			points=oddPoints;
		}
		else
		{
			points=evenPoints;
		}
		// The scan runs from the bottom-right corner, so a capped set favors the lower rows.
		for (int i=height; --i>=0;)
		{
			for (int j=width; --j>=0;)
			{
				
				if (sobeledImage[(i*width)+j]==-1)
				{
					points.addElement(new Candidate(j,i));
					// The list stops at maxCandidates + 1 entries, which is 101.
					if (points.size()>maxCandidates) return;
				}
			}
		}
		if (points.size()==0)
		{
			// This placeholder at (0, 0) is still counted and voted on like a real point.
			points.addElement(new Candidate(0,0)); // don't let size be zero
		}
	}	
}
