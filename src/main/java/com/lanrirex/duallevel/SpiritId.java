/*
 * Identifies which control a hit test matched; SPIRIT_NONE means no hit.
 */
package com.lanrirex.duallevel;

enum SpiritId {
    SPIRIT_NONE,
    SPIRIT_HOLD_BUTTON,
    SPIRIT_CALIBRATE_BUTTON,
    SPIRIT_RESET_BUTTON
}
