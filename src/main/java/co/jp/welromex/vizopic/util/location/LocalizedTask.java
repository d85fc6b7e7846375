/*
 * Ties one coordinate lookup to a list position. It acts as the listener for its own
 * LocalizedRunnable, holding the input coordinate and the result. It also forwards each progress
 * code to LocationManagerService.handleState in that service's numbering. The service calls
 * initializeLocalizedTask before it submits getLocalizedRunnable, because run reads getLatLon.
 */
package co.jp.welromex.vizopic.util.location;

import co.jp.welromex.vizopic.player.LocationContent;

import com.google.android.gms.maps.model.LatLng;

/**
 * The type Localized task.
 *
 */
public class LocalizedTask implements LocalizedRunnable.LocalizedListener {

  private Runnable mLocalizedRunnable;
  private LocationContent mLocationContent;
  private LocationManagerService mLocationManagerService;

  private int mPosition;
  private LatLng mLatLng;

  /**
   * Instantiates a new Localized task.
   *
   * @param localizedService the localized service
   */
  LocalizedTask(LocationManagerService localizedService) {

    // The runnable is created once with this task as its listener, so it reads and writes this
    // task's fields.
    this.mLocalizedRunnable = new LocalizedRunnable(this);

    this.mLocationManagerService = localizedService;
  }

  /**
   * Initialize localized.
   *
   * @param position the position
   * @param latLon   the lat lon
   */
  void initializeLocalizedTask(int position, LatLng latLon) {

    // Must be set before the runnable runs, because the position comes back with the result so it
    // can be matched to its request.
    this.mPosition = position;

    this.mLatLng = latLon;
  }

  @Override
  public int getPosition() {
    return this.mPosition;
  }

  @Override
  public LatLng getLatLon() {
    return this.mLatLng;
  }

  @Override
  public void setLocationContent(LocationContent locationContent) {
    this.mLocationContent = locationContent;
  }

  /**
   * Gets runnable.
   *
   * @return the runnable
   */
  Runnable getLocalizedRunnable() {
    return this.mLocalizedRunnable;
  }

  /**
   * Gets location content.
   *
   * @return the location content
   */
  public LocationContent getLocationContent() {
    return this.mLocationContent;
  }

  @Override
  public void handleLocalizedState(int state) {

    int outState;

    // Runs on the worker thread. For example, runnable state 1 (completed) becomes TASK_COMPLETE
    // 2, and -1 stays -1. State 0 (started) falls to the default and becomes LOCALIZED_STARTED 1.
    switch (state) {

      case LocalizedRunnable.LOCALIZED_STATE_COMPLETED:
        outState = LocationManagerService.TASK_COMPLETE;
        break;

      case LocalizedRunnable.LOCALIZED_STATE_FAILED:
        outState = LocationManagerService.LOCALIZED_FAILED;
        break;

      default:
        outState = LocationManagerService.LOCALIZED_STARTED;
        break;
    }

    this.mLocationManagerService.handleState(this, outState);
  }
}
