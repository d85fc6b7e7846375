/*
 * Smooths each component of a sample vector with a moving average whose window follows the
 * observed sample rate, holding about rate times timeConstant samples. Each call appends one value
 * per component and returns the current means.
 */
package co.jp.welromex.vizopic.camera.sensor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MeanFilterSmoothing {	
	
	// Logging TAG
	private static final String tag = "MeanFilterSmoothing";
	
	private int count = 0;
	
	private int filterWindow = 20;
	private float hz = 0.0f;
	
	private float startTime = 0 ;
	private float timestamp = 0;
	
	private float timeConstant = 1.0f; 

	private ArrayList<LinkedList<Number>> dataLists = new ArrayList<LinkedList<Number>>();
	
	private boolean dataInit = false;
	
	public float[] addSamples(float[] samples) {
		
		if (this.startTime == 0 )
            this.startTime = System.nanoTime();
		
		this.timestamp =  System.nanoTime();

        //roughly calculate Hertz for time window
		this.hz = count++ / ((this.timestamp - this.startTime) / 1000000000.0f);
					
		this.filterWindow = (int) (this.hz * this.timeConstant);

		// append each sample to its own window
        for(int i = 0; i < samples.length; i++) {
        	
        	// Per-component lists are created only on the first call, so later calls must not pass
        	// more components than the first did.
        	if (!dataInit)
        		dataLists.add(new LinkedList<Number>());
        	
        	dataLists.get(i).addLast(samples[i]);
        	// Only one old value is dropped per call, so a shrinking window reaches its new length
        	// over several calls. reset() does not clear these lists.
        	if ( dataLists.get(i).size() > this.filterWindow )
        		dataLists.get(i).removeFirst();        	        	
        }

        dataInit = true;
        
        // create list of means
        float[] means = new float[dataLists.size()];
        for (int i=0; i<dataLists.size(); i++) {       	
        	means[i] = getMean(dataLists.get(i));
        }
        	
        return means;
	}
	
	public void reset() {
		startTime = 0;
		timestamp = 0;
		count = 0;
		hz = 0.0f;
	}
	
	public void setTimeConstant(float timeConstant) {
		this.timeConstant = timeConstant;
	}
	
	
	private float getMean(List<Number> list) {

		float sum = 0;
		float n = 0;
		for (int i = 0; i < list.size(); i++) {			
			sum += list.get(i).floatValue();
			n++;
		}

		if (n != 0)
			return sum / n;
		else 
			return sum;
	}
}
