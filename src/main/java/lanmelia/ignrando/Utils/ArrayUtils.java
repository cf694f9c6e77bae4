/*
 * Reverses a list in place by moving each element from index 1 onward to the front: [a,b,c]
 * becomes [b,a,c], then [c,b,a].
 */
package lanmelia.ignrando.Utils;

import java.util.ArrayList;

public class ArrayUtils {

    public static <ArrayType> void reverse(ArrayList<ArrayType> data)
    {
        int count=data.size();
        for(int i=1;i<count;i++){
            ArrayType value=data.get(i);
            data.remove(i);
            data.add(0,value);
        }
    }



}
