package com.jalvatra.media.audio;

/**
 * Statistics of one call's audio stream, as reported by an audio backend.
 */
public class AudioStreamStats {
}
