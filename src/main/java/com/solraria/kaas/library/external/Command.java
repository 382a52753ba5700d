package com.solraria.kaas.library.external;

/** What a virtual key can ask of its vehicle. */
public enum Command {
    LOCK,
    UNLOCK_AND_DISABLE_IMMOBILIZER,
    RELEASE_TRUNK,
    SOUND_HORN
}
