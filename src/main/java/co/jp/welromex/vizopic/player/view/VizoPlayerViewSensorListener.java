/*
 * A sensor listener type that is also a Runnable, adding nothing.
 */
package co.jp.welromex.vizopic.player.view;

public interface VizoPlayerViewSensorListener extends Runnable {}
