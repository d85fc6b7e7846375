/*
 * Contract for reading an orientation and setting its filter coefficient.
 */
package co.jp.welromex.vizopic.camera.sensor;

public interface OrientationInterface {

	public abstract float[] getOrientation();

	public abstract void setFilterCoefficient(float coeff);
}
