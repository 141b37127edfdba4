/*
 * Keeps a sliding window of the latest integer reason values, at most reasonSpan long, and reports
 * the value that occurs most often in it. The span starts at 0, so until setReasonSpan is called
 * each add is removed at once and getMaxOccurred returns 0.
 */
package ai.dordevik.anurasdk.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RollingConstraintAverager
{
    private static String TAG = "anu_RCAverager";

    private ArrayList<Integer> reasonValues = new ArrayList<>();

    private int reasonSpan;
    private int element;
    private long logIndex  = 0;

    /**
     * Counts each value in a map, then keeps the highest count. Because the test is >=, a tie goes
     * to whichever value the HashMap visits last. An empty list gives 0. For example, [3,3,5]
     * counts {3:2, 5:1} and returns 3.
     */
    private int getMostFrequentElement(ArrayList<Integer> arr)
    {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();

        for (int i = 0; i < arr.size(); i++)
        {
            if (map.containsKey(arr.get(i)))
            {
                map.put(arr.get(i), map.get(arr.get(i)) + 1);
            }

            else
            {
                map.put(arr.get(i), 1);
            }
        }

        int frequency = 1;
        int BestElement = 0;

        for (Map.Entry<Integer, Integer> entry : map.entrySet())
        {
            if (entry.getValue() >= frequency)
            {
                BestElement = entry.getKey();
                frequency = entry.getValue();
            }
        }

        // Logs only when some value repeats, and only on every 30th such call, since && skips the
        // logIndex++ when frequency is 1.
        if(frequency > 1 && logIndex++%30 ==0 )
            AnuLogUtil.v(TAG, "The most frequent element : " + BestElement + " Its frequency :" + frequency);
        return BestElement;
    }

    public void addReasonValue(int reasonValue)
    {
        reasonValues.add(reasonValue);

        // Only one oldest entry goes per add, so after the span is lowered the window shrinks by
        // at most one per call.
        if (reasonValues.size() > reasonSpan && !reasonValues.isEmpty())
        {
            reasonValues.remove(0);
        }
    }

    public void clearReason()
    {
        reasonValues.clear();
    }

    public int getMaxOccurred()
    {
        return getMostFrequentElement(reasonValues);
    }

    public void setReasonSpan(int reasonSpan)
    {
        this.reasonSpan = reasonSpan;
    }
}
