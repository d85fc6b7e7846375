/*
 * Names three zoom modes as enum constants, with no behaviour of their own.
 */
package co.jp.welromex.vizopic.player.view.zoom;

public enum ZoomMode {
    CLUTTER_ZOOM_MODE,
    VELOCITY_ZOOM_MODE,
    CUSTOM_ZOOM_MODE
}
