package com.drabetro.common;

/**
 * Event type AudioIjkView registers for with the event bus (handler "updateState").
 */
public class StateEvent {
}
