/*
 * Repairs invalid altitudes along a track in place by copying the nearest valid neighbour's value,
 * and uses 0 when no point is valid. When both sides are equally far, the earlier point wins. Both
 * overloads walk the points the same way: one over route trace points, the other over stored track
 * points, which also returns the points it changed.
 */
package lanmelia.ignrando.objects;

import java.util.ArrayList;
import java.util.List;

import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.DB_TrackPoint;

public class AltitudesNormalizer {

    public static void Normalize(RouteInfoResult.trace_pt[] alts){
        if(alts==null || alts.length==0)
            return;
        int size = alts.length;

        for(int i = 0;i<size;i++){
            // Points are repaired in order, so a run of bad values copies the value on its left:
            // 100,0,0,200 becomes 100,100,100,200.
            if(!isValidAlt(alts[i].getAltitude(),true)){
                // Far enough to reach both ends of the array from i.
                int max = Math.max(i, size - i);
                for (int j = 1; j <= max; j++) {
                    int p = i-j;
                    int n = i+j;
                    if(p>=0 && isValidAlt(alts[p].getAltitude(),true)){
                        alts[i].setAltitude(alts[p].getAltitude());
                        break;
                    }else if(n<size && isValidAlt(alts[n].getAltitude(),true)){
                        alts[i].setAltitude(alts[n].getAltitude());
                        break;
                    }
                }
                if(!isValidAlt(alts[i].getAltitude(),true)) {
                    alts[i].setAltitude(0.0);
                }
            }
        }
    }
    /**
     * With nonZero set, an exact 0 counts as missing. NaN and anything at or beyond ±10000 always
     * fail.
     */
    public static boolean isValidAlt(double h,boolean nonZero){
        if(nonZero && h==0)
            return false;
        return h>-10000 && h<10000;
    }
    public static boolean isValidAlt(double h){
        return isValidAlt(h,false);
    }
    // Returns only the points whose altitude was corrected
    public static ArrayList<DB_TrackPoint> Normalize(List<DB_TrackPoint> alts) {
        // Null or empty input gives null, not an empty list.
        if(alts==null || alts.size()==0)
            return null;
        int size = alts.size();
        ArrayList<DB_TrackPoint>  pList = new ArrayList<>();

        for(int i = 0;i<size;i++){
            if(!isValidAlt(alts.get(i).getHeight(),true)){
                int max = Math.max(i, size - i);
                boolean found=false;
                for (int j = 1; j <= max; j++) {
                    int p = i-j;
                    int n = i+j;
                    if(p>=0 && isValidAlt(alts.get(p).getHeight(),true)){
                        alts.get(i).setHeight(alts.get(p).getHeight());
                        found=true;
                        break;
                    }else if(n<size && isValidAlt(alts.get(n).getHeight(),true)){
                        alts.get(i).setHeight(alts.get(n).getHeight());
                        found=true;
                        break;
                    }
                }
                if(!found) {
                    alts.get(i).setHeight(0);

                }
                pList.add(alts.get(i));
            }
        }
        return pList;
    }
}
