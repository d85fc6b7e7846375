/*
 * Callback that receives a rotation as an integer number of degrees.
 */
package co.jp.welromex.vizopic.camera.sensor;

public interface RotationCallback
{
        void onRotationChanged(int degree);
}
