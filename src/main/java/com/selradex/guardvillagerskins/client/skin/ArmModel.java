package com.selradex.guardvillagerskins.client.skin;

/**
 * The arm model a skin is drawn for. CLASSIC is the 4-pixel-wide arm; SLIM is
 * the 3-pixel-wide arm. The two read different U/V regions for their arms, so
 * the wrong choice shifts and distorts the arms.
 */
public enum ArmModel {
    CLASSIC,
    SLIM;

    /**
     * Lower-case name matching the slim and classic path markers that fromMarker recognises.
     */
    public String lowerName() {
        return this == SLIM ? "slim" : "classic";
    }
}
