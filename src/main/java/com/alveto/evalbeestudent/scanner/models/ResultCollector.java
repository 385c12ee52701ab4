/*
 * Buffers scan results of one sheet and releases a result only once scans agree or enough have
 * piled up. addResult checks each new result against the buffer through containsMatch, sameAnswers
 * and sameFlags. A match or a full buffer clears the buffer and returns a result; anything else is
 * stored and the listener gets the new count. With no match, mergeResults builds the answer from
 * two buffered scans and the new one. addResult is synchronized, and results is the state it
 * changes.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ResultCountListener;

public class ResultCollector {
    public ResultCountListener listener;
    /**
     * Through addResult this never exceeds three entries, since a fourth arrival with three stored
     * is merged and the list cleared.
     */
    public ArrayList<SheetResult> results = new ArrayList<>();

    public ResultCollector(ResultCountListener listener) {
        this.listener = listener;
    }

    /**
     * True only when lengths match and every flag matches by index; two empty arrays count as
     * equal.
     */
    public final boolean sameFlags(boolean[] arr1, boolean[] arr2) {
        if (arr1.length != arr2.length) {
            return false;
        }
        boolean isEqual = true;
        for (int i = 0; i < arr1.length; i++) {
            isEqual = isEqual && (arr1[i] == arr2[i]);
            if (!isEqual) {
                return false;
            }
        }
        return isEqual;
    }

    /**
     * Results match when roll numbers are equal and the marked answers agree pairwise in list
     * order with identical flags.
     */
    public final boolean sameAnswers(SheetResult result1, SheetResult result2) {
        ArrayList<AnswerValue> markedAnswers1 = result1.getMarkedAnswers();
        ArrayList<AnswerValue> markedAnswers2 = result2.getMarkedAnswers();

        boolean isEqual = true;
        //Compare Roll Number
        isEqual = isEqual && (result1.getRollNumber() == result2.getRollNumber());
        if(!isEqual){
            return false;
        }
        isEqual = isEqual && (markedAnswers1.size() == markedAnswers2.size());
        if(!isEqual){
            return false;
        }
        for (int i = 0; i < markedAnswers1.size(); i++) {
            isEqual = isEqual && sameFlags(markedAnswers1.get(i).markedValues, markedAnswers2.get(i).markedValues);
            if (!isEqual) {
                return false;
            }
        }
        return isEqual;
    }

    public int getCount() {
        return this.results.size();
    }

    // Keeps in base the roll number and marked values on which first and second agree.
    public final SheetResult mergeResults(SheetResult first, SheetResult second, SheetResult base) {
        if (first.getRollNumber() == second.getRollNumber()) {
            base.rollNumber = first.getRollNumber();
        }
        // Positions where first and second disagree keep base's own value; all three results must share
        // the same answer structure, or indexing fails.
        for (int i = 0; i < base.getMarkedAnswers().size(); i++) {
            for (int j = 0; j < base.markedAnswers.get(i).markedValues.length; j++) {
                if (first.markedAnswers.get(i).markedValues[j] == second.markedAnswers.get(i).markedValues[j]) {
                    base.markedAnswers.get(i).markedValues[j] = first.markedAnswers.get(i).markedValues[j];
                }
            }
        }
        return base;
    }

    public final boolean containsMatch(SheetResult newResult) {
        Iterator<SheetResult> it = this.results.iterator();
        while (it.hasNext()) {
            if (sameAnswers(it.next(), newResult)) {
                return true;
            }
        }
        return false;
    }

    // Returns a result once it repeats a buffered one, or a merged result when enough are buffered; otherwise buffers it and returns null.
    public synchronized SheetResult addResult(SheetResult result) {
        if(result == null) {
            return null;
        }
        // An empty buffer skips both checks, so the first result of a run is always stored.
        if (this.results.size() > 0) {
            if (containsMatch(result)) {
                this.results.clear();
                return result;
            }
            if (this.results.size() > 2) {
                // With A, B and C stored and no match for D, D is returned with each flag and the
                // roll number replaced where B and C agree; A takes no part.
                SheetResult mergedResult = mergeResults(this.results.get(1), this.results.get(2), result);
                this.results.clear();
                return mergedResult;
            }
        }
        // Stored results lose their checkedBitmap, so it must be non-null here; a returned result
        // keeps its own.
        result.checkedBitmap.recycle();
        result.checkedBitmap = null;
        this.results.add(result);
        if(listener != null){
            listener.onResultCountChanged(this.results.size());
        }
        return null;
    }
}
