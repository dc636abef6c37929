package com.dorvivia.base.event

/**
 * Posted to stop the room heartbeat.
 */
class HeartbeatStopEvent
