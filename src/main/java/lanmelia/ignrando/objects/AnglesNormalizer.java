/*
 * Smooths heading readings from a compass and from GPS, then picks one according to the bearing
 * mode setting. Each source keeps its last five headings as sine/cosine pairs in a ring buffer.
 * The value it reports is the angle of their mean vector, so readings on either side of north
 * average correctly. NormalizeAngle takes one reading and returns the chosen smoothed value, while
 * the other source keeps its last result.
 */
package lanmelia.ignrando.objects;

import lanmelia.ignrando.DB.AppSettings;

public class AnglesNormalizer {
    /**
     * Created on first use; the constructor is public too, so callers can keep their own
     * instances.
     */
    static  AnglesNormalizer _instance;
    public static AnglesNormalizer getInstance() {
        if(_instance==null)
            _instance = new AnglesNormalizer();
        return _instance;
    }
    private final double sins[];
    private final double coss[];
    private double[][] xValues = new double[2][5];
    private double[][] yValues = new double[2][5];
    private int[] entriesCount = new int[]{0,0};
    private double compassAngle = 0;
    private double gpsAngle = 0;
    public double getCompassAngle() {
        return compassAngle;
    }
    public AnglesNormalizer() {
        super();
        // Lookup tables indexed by whole degree, 0 to 359.
        sins = new double[360];
        coss = new double[360];
        for(int i=0;i<360; i++){
            sins[i] = Math.sin(Math.toRadians(i));
            coss[i] = Math.cos(Math.toRadians(i));
        }
    }
    public int atan2(double Y, double X){
        // The cast runs before %, which gives whole degrees 0 to 359: atan2(-1, 0) is -90, plus
        // 360 is 270.
        return (int)(Math.toDegrees(Math.atan2(Y,X))+360)%360;
    }
    /**
     * Averages unit vectors: 350 and 10 give a sine sum of 0 and a cosine sum of 2cos10, so the
     * result is 0, not 180. Callers pass at least one sample.
     */
    private double getAvgAngle(double[] x, double[] y, int samples){
        double sumSin = 0;
        double sumCos = 0;
        for(int i=0;i<samples;i++){
            sumCos+=x[i];
            sumSin+=y[i];
        }
        double angleSin = sumSin/ samples;
        double angleCos = sumCos/ samples;
        return atan2(angleSin,angleCos);
    }
    private double AddValue(boolean compass,double angle){
        int pos = compass?0:1;
        // Get actual Counter & counter for the array
        int count = entriesCount[pos];
        int arr = count%xValues[pos].length;
        // Update sample count
        int samples = count>=xValues[pos].length? xValues[pos].length:arr+1;
        count++;
        entriesCount[pos] = count;
        yValues[pos][arr] = sins[(int)angle%360];
        xValues[pos][arr] = coss[(int)angle%360];
        return getAvgAngle(xValues[pos],yValues[pos],samples);
    }
    private int  CalcAverage(double lastCompass, double lastGps, int sampleCompass, int sampleGps){
        double lastSin = sins[(int)lastGps%360];
        double lastCos = coss[(int)lastGps%360];
        double gpsSin = sins[(int)lastCompass%360];
        int sample = sampleCompass+sampleGps;
        double[] x = new double[sample];
        double[] y =new double[sample];
        for (int i = 0; i< sampleCompass; i++) {
            y[i] = lastSin;
            x[i] = lastCos;
        }
        for (int i = sampleCompass; i< sample; i++) {
            y[i] = gpsSin;
            x[i] = gpsSin;
        }
        int a = (int)getAvgAngle(x,y, sample);
        return a;

    }
    public int NormalizeAngle(float angle, boolean compass, double compAcc){
        if(compass) compassAngle = AddValue(compass,angle);
        else gpsAngle = AddValue(compass,angle);
        double avg = 0;
        int mode = AppSettings.getInstance().getBearingMode();
        switch (mode){
            case 1:
                avg = compassAngle;
                break;
            case 2:
                avg = gpsAngle;
                break;
            default:
                // The default mode uses the compass only when compAcc is 0.7 or less.
                if(compAcc<=0.7)
                    avg = compassAngle;
                else
                    avg = gpsAngle;

        }
        return (int) avg;
    }
}
