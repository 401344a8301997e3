/*
 * Stores a sparse row of variable weights as a linked list threaded through three parallel arrays:
 * variable ids, weights, and next-slot links starting at mHead, with -1 ending the list. A new
 * entry is linked after the last entry with a smaller id, which keeps walk order ascending by id.
 * Slots are handed out in sequence while mLast is false; after that, freed slots are reused, and
 * all three arrays double when none are free. Every insert or removal also adjusts the variable's
 * usageCount and its membership in mRow. Positional accessors walk the list from the head.
 */
package solver;

import java.util.Arrays;

public class WeightedVariableRow implements LinearRow.Variables {
    /**
     * Weights strictly between -0.001 and 0.001 count as zero in addVariableWeight.
     */
    private static float EPSILON = 0.001f;
    /**
     * Number of linked entries; every walk also stops after this many steps.
     */
    int currentSize = 0;

    private SolverVariable mCacheCleared = null;
    /**
     * A value of -1 marks a slot freed by removeVariable that can be reused.
     */
    private int[] mArrayIndices = new int[8];
    private int[] mArrayNextIndices = new int[8];
    private float[] mArrayValues = new float[8];
    /**
     * -1 means the list is empty.
     */
    private int mHead = -1;
    /**
     * While mLast is false, mTail is the last slot handed out in sequence; once the arrays have
     * filled, mLast is true and mTail points to the most recently freed slot.
     */
    private int mTail = -1;
    private boolean mLast = false;
    private int mLength = 8;
    private final LinearRow mRow;
    /**
     * Maps a stored id back to its variable through variables[id].
     */
    protected final VariablePool mPool;

    /**
     * index is a position in list order, not an array slot; past the end the result is 0.
     */
    @Override
    public float getWeightAt(int index) {
        int counter = mHead;
        int count = 0;
        while (counter != -1 && count < currentSize) {
            if (count == index) {
                return mArrayValues[counter];
            }

            counter = mArrayNextIndices[counter];
            count++;
        }
        return 0;
    }

    WeightedVariableRow(LinearRow row, VariablePool pool) {
        this.mRow = row;
        this.mPool = pool;
    }

    @Override
    public void addVariableWeight(final SolverVariable variable, final float value, final boolean removeFromDefinition) {
        // Near-zero additions are ignored; adding 0.0005 leaves the row unchanged.
        if (value > -EPSILON && value < EPSILON) {
            return;
        }

        // The first entry of an empty list always takes slot 0.
        if (mHead == -1) {
            mHead = 0;
            mArrayValues[mHead] = value;
            mArrayIndices[mHead] = variable.id;
            mArrayNextIndices[mHead] = -1;
            variable.usageCount++;
            variable.addToRow(mRow);
            currentSize++;
            if (!mLast) {
                mTail++;
                if (mTail >= mLength) {
                    mLast = true;
                    mTail = mLength - 1;
                }
            }
            return;
        }

        int current = mHead;
        int previous = -1;
        int count = 0;
        // One pass either finds the variable to accumulate into or records the entry it should be
        // linked after.
        while (current != -1 && count < currentSize) {
            if (mArrayIndices[current] == variable.id) {
                float v = mArrayValues[current] + value;
                // Sums that cancel are snapped to zero; 1.0 plus -0.9995 leaves 0.0005, which
                // becomes 0 and unlinks the entry.
                if (v > -EPSILON && v < EPSILON) {
                    v = 0;
                }

                mArrayValues[current] = v;
                if (v == 0) {
                    if (current == mHead) {
                        mHead = mArrayNextIndices[current];
                    } else {
                        mArrayNextIndices[previous] = mArrayNextIndices[current];
                    }

                    // removeFromDefinition only controls mRow membership; usageCount drops either
                    // way.
                    if (removeFromDefinition) {
                        variable.removeFromRow(mRow);
                    }

                    if (mLast) {
                        mTail = current;
                    }

                    variable.usageCount--;
                    currentSize--;
                }
                return;
            }
            if (mArrayIndices[current] < variable.id) {
                previous = current;
            }

            current = mArrayNextIndices[current];
            count++;
        }

        // This chooses the slot for the new entry. The slot after mTail is fresh until the arrays
        // have filled; after that mTail names the last freed slot, and it is used only if it is
        // still marked -1.
        int index = mTail + 1;
        if (mLast) {
            if (mArrayIndices[mTail] != -1) {
                index = mLength;
            } else {
                index = mTail;
            }
        }

        // When the size says room remains, the arrays are scanned for the first slot marked -1.
        if (index >= mLength && currentSize < mLength) {
            for (int i = 0; i < mLength; i++) {
                if (mArrayIndices[i] == -1) {
                    index = i;
                    break;
                }
            }
        }

        // Doubling from 8 slots puts the entry in slot 8, sets the capacity to 16, and resets
        // mTail to 7 so the increment below makes it 8.
        if (index >= mLength) {
            index = mLength;
            mLength *= 2;
            mLast = false;
            mTail = index - 1;
            mArrayValues = Arrays.copyOf(mArrayValues, mLength);
            mArrayIndices = Arrays.copyOf(mArrayIndices, mLength);
            mArrayNextIndices = Arrays.copyOf(mArrayNextIndices, mLength);
        }

        mArrayIndices[index] = variable.id;
        mArrayValues[index] = value;

        // Without a smaller-id predecessor, the entry becomes the new head.
        if (previous != -1) {
            int n = mArrayNextIndices[previous];
            mArrayNextIndices[index] = n;
            mArrayNextIndices[previous] = index;
        } else {
            mArrayNextIndices[index] = mHead;
            mHead = index;
        }

        variable.usageCount++;
        variable.addToRow(mRow);

        currentSize++;
        if (!mLast) {
            mTail++;
        }
        if (mTail >= mLength) {
            mLast = true;
            mTail = mLength - 1;
        }
    }

    @Override
    public final void setVariableWeight(SolverVariable variable, float value) {
        // Unlike addVariableWeight, this replaces an existing weight instead of adding to it, and
        // only an exact 0 removes the variable.
        if (value == 0) {
            removeVariable(variable, true);
            return;
        }
        if (mHead == -1) {
            mHead = 0;
            mArrayValues[mHead] = value;
            mArrayIndices[mHead] = variable.id;
            mArrayNextIndices[mHead] = -1;
            variable.usageCount++;
            variable.addToRow(mRow);
            currentSize++;
            if (!mLast) {
                mTail++;
                if (mTail >= mLength) {
                    mLast = true;
                    mTail = mLength - 1;
                }
            }
            return;
        }

        int current = mHead;
        int previous = -1;
        int count = 0;
        while (current != -1 && count < currentSize) {
            // Overwriting an existing entry leaves usageCount and row membership unchanged.
            if (mArrayIndices[current] == variable.id) {
                mArrayValues[current] = value;
                return;
            }
            if (mArrayIndices[current] < variable.id) {
                previous = current;
            }
            current = mArrayNextIndices[current];
            count++;
        }

        int index = mTail + 1;
        if (mLast) {
            if (mArrayIndices[mTail] != -1) {
                index = mLength;
            } else {
                index = mTail;
            }
        }

        if (index >= mLength && currentSize < mLength) {
            for (int i = 0; i < mLength; i++) {
                if (mArrayIndices[i] == -1) {
                    index = i;
                    break;
                }
            }
        }

        if (index >= mLength) {
            index = mLength;
            mLength *= 2;
            mLast = false;
            mTail = index - 1;
            mArrayValues = Arrays.copyOf(mArrayValues, mLength);
            mArrayIndices = Arrays.copyOf(mArrayIndices, mLength);
            mArrayNextIndices = Arrays.copyOf(mArrayNextIndices, mLength);
        }

        mArrayIndices[index] = variable.id;
        mArrayValues[index] = value;

        if (previous != -1) {
            int n = mArrayNextIndices[previous];
            mArrayNextIndices[index] = n;
            mArrayNextIndices[previous] = index;
        } else {
            mArrayNextIndices[index] = mHead;
            mHead = index;
        }
        variable.usageCount++;
        variable.addToRow(mRow);
        currentSize++;
        if (!mLast) {
            mTail++;
        }
        // A full array also switches to slot reuse.
        if (currentSize >= mLength) {
            mLast = true;
        }
        if (mTail >= mLength) {
            mLast = true;
            mTail = mLength - 1;
        }
    }

    @Override
    public final void clear() {
        int current = mHead;
        int count = 0;
        while (current != -1 && count < currentSize) {
            SolverVariable variable = mPool.variables[mArrayIndices[current]];
            if (variable != null) {
                variable.removeFromRow(mRow);
            }
            current = mArrayNextIndices[current];
            count++;
        }
        mHead = -1;
        mTail = -1;
        mLast = false;
        currentSize = 0;
    }

    @Override
    public int getSize() {
        return currentSize;
    }

    @Override
    public boolean hasVariable(SolverVariable variable) {
        int current = mHead;
        if (current == -1) return false;
        int count = 0;
        while (current != -1 && count < currentSize) {
            if (mArrayIndices[current] == variable.id) {

                return true;
            }
            current = mArrayNextIndices[current];
            count++;
        }
        return false;
    }

    /**
     * Substitutes the pivot's definition into this row. If this row holds 2·p and the definition
     * is p = 3x + y, p is removed and 6x and 2y are added. Weights that cancel drop out through
     * addVariableWeight. The pivot's former weight, 2 in this example, is returned.
     */
    @Override
    public float updateFromRow(LinearRow row, boolean removeFromDefinition) {
        float value = getVariableWeight(row.pivot);
        removeVariable(row.pivot, removeFromDefinition);
        LinearRow.Variables definition = row.variables;
        int definitionSize = definition.getSize();
        for (int i = 0; i < definitionSize; i++) {
            SolverVariable variable = definition.getVariableAt(i);
            float amount = definition.getVariableWeight(variable);
            addVariableWeight(variable, amount * value, removeFromDefinition);
        }
        return value;
    }

    @Override
    public final float getVariableWeight(SolverVariable variable) {
        int counter = mHead;
        int count = 0;
        while (counter != -1 && count < currentSize) {
            if (mArrayIndices[counter] == variable.id) {
                return mArrayValues[counter];
            }
            counter = mArrayNextIndices[counter];
            count++;
        }

        return 0;
    }

    @Override
    public SolverVariable getVariableAt(int index) {
        int counter = mHead;
        int count = 0;
        while (counter != -1 && count < currentSize) {
            if (count == index) {
                return mPool.variables[mArrayIndices[counter]];
            }
            counter = mArrayNextIndices[counter];
            count++;
        }

        return null;
    }

    /**
     * Scales every stored weight by 1/value in list order.
     */
    @Override
    public void divideByValue(float value) {
        int counter = mHead;
        int count = 0;
        while (counter != -1 && count < currentSize) {
            mArrayValues[counter] /= value;
            counter = mArrayNextIndices[counter];
            count++;
        }
    }

    @Override
    public final float removeVariable(SolverVariable variable, boolean removeFromDefinition) {
        if (mCacheCleared == variable) {
            mCacheCleared = null;
        }
        if (mHead == -1) return 0;
        int current = mHead;
        int previous = -1;
        int count = 0;
        while (current != -1 && count < currentSize) {
            if (mArrayIndices[current] == variable.id) {
                if (current == mHead) {
                    mHead = mArrayNextIndices[current];
                } else {
                    mArrayNextIndices[previous] = mArrayNextIndices[current];
                }
                if (removeFromDefinition) {
                    variable.removeFromRow(mRow);
                }

                variable.usageCount--;
                currentSize--;
                mArrayIndices[current] = -1;
                if (mLast) {
                    mTail = current;
                }

                return mArrayValues[current];
            }
            previous = current;
            current = mArrayNextIndices[current];
            count++;
        }
        return 0;
    }

    /**
     * Flips the sign of every weight without changing membership.
     */
    @Override
    public void negate() {
        int current = mHead;
        int count = 0;
        while (current != -1 && count < currentSize) {
            mArrayValues[current] *= -1f;
            current = mArrayNextIndices[current];
            count++;
        }
    }

    @Override
    public String toString() {
        int current = mHead;
        String str = "";
        int count = 0;
        while (current != -1 && count < currentSize) {
            str += " -> ";
            str += mArrayValues[current] + " : ";
            str += mPool.variables[mArrayIndices[current]];
            current = mArrayNextIndices[current];
            count++;
        }

        return str;
    }
}
