/*
 * Works out side-by-side columns for overlapping events. Each node added to the shared Processed
 * list takes a column (Offset) one past the highest column of any earlier node it overlaps. Its
 * Fraction is a column count that starts at Offset + 1, and adding a node also raises the Fraction
 * of overlapping nodes in the column to its left. The nodes must be added one at a time, in the
 * order they are laid out.
 */
package com.fennolix.nitroid.calendar;

import android.graphics.RectF;

import com.fennolix.data.appobjects.Event;

import java.util.ArrayList;

public class EventStackNode {

	Event Evt = null;
	int Offset = 0;
	int Fraction = 0;
	boolean Added = false;
	RectF Rect = null;

	/**
	 * Example: if the event overlaps earlier nodes at Offset 0 and Offset 1, this returns 2; with
	 * no overlaps it returns 0.
	 */
	int getOverlapLevel(ArrayList<EventStackNode> Processed) {

		int nMaxOverlapLevel = 0;

		for (EventStackNode pAdded : Processed) {
			if (overlapsEvent(pAdded)) {
				if ( (pAdded.Offset + 1) > nMaxOverlapLevel)
					nMaxOverlapLevel = pAdded.Offset + 1;
			}
		}

		return nMaxOverlapLevel;
	}

	boolean overlapsEvent(EventStackNode OtherNode) {
		Event pThis = Evt;
		Event pOther = OtherNode.Evt;
		return pThis.overlapsEvent(pOther);
	}

	void addAndUpdateOverlap(ArrayList<EventStackNode> Processed) {
		int ovlevel = getOverlapLevel(Processed);
		Offset = ovlevel;
		Fraction = Offset + 1;
		
		Processed.add(this);
		
		updateFractionsForParentNode(Processed);
	}

	/**
	 * Example: when A is at Offset 0 with Fraction 1 and B overlaps it, B gets Offset 1 and
	 * Fraction 2, and then A is raised to 2. Each recursive call moves one column left, so it ends
	 * at column 0.
	 */
	void updateFractionsForParentNode(ArrayList<EventStackNode> Processed) {

		for (EventStackNode pParent : Processed) {
			if( pParent.Offset == (Offset - 1) && overlapsEvent(pParent) && Evt != pParent.Evt && pParent.Fraction < Fraction)
			{

				pParent.Fraction++;

				pParent.updateFractionsForParentNode(Processed);
			}
		}

	}

}
