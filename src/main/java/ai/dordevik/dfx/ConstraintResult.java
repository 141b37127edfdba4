/*
 * Result of a constraint check: an overall status plus a per-constraint status map keyed by name.
 * A static helper maps constraint names, ignoring case, to ConstraintReason constants, and each
 * constant carries an integer code. Any name the helper does not recognise becomes UNKNOWN.
 */
package ai.dordevik.dfx;

import java.util.HashMap;

public class ConstraintResult {
    public final ConstraintStatus status;
    public final HashMap<String, ConstraintStatus> constraints;

    ConstraintResult(ConstraintStatus status, HashMap<String, ConstraintStatus> constraints) {
        this.status = status;
        this.constraints = constraints;
    }

    /**
     * Compares the name against each known constraint name in turn, ignoring case: for example
     * "facefar" and "FACEFAR" both give FACE_FAR, and "Foo" falls through to UNKNOWN. A null name
     * throws NullPointerException on the first comparison. Adding a reason means adding both a
     * branch here and a constant below.
     */
    public static ConstraintReason getConstraintReasonFromString(String name) {
        if (name.equalsIgnoreCase("FaceFar")) {
            return ConstraintReason.FACE_FAR;
        } else if (name.equalsIgnoreCase("FaceDirection")) {
            return ConstraintReason.FACE_DIRECTION;
        } else if (name.equalsIgnoreCase("FaceMovement")) {
            return ConstraintReason.FACE_MOVEMENT;
        } else if (name.equalsIgnoreCase("FaceNone")) {
            return ConstraintReason.FACE_NONE;
        } else if (name.equalsIgnoreCase("FaceOffTarget")) {
            return ConstraintReason.FACE_OFFTARGET;
        } else if (name.equalsIgnoreCase("ImageBright")) {
            return ConstraintReason.IMAGE_BRIGHT;
        } else if (name.equalsIgnoreCase("ImageDark")) {
            return ConstraintReason.IMAGE_DARK;
        } else if (name.equalsIgnoreCase("ImageQuality")) {
            return ConstraintReason.IMAGE_QUALITY;
        } else if (name.equalsIgnoreCase("ImageEmpty")) {
            return ConstraintReason.IMAGE_EMPTY;
        } else if (name.equalsIgnoreCase("ImageBackLit")) {
            return ConstraintReason.IMAGE_BACKLIT;
        } else if (name.equalsIgnoreCase("LowFps")) {
            return ConstraintReason.LOW_FPS;
        } else if (name.equalsIgnoreCase("CameraMovement")) {
            return ConstraintReason.CAMERA_MOVEMENT;
        } else {
            return ConstraintReason.UNKNOWN;
        }
    }

    @Override
    public String toString() {
        return "ConstraintResult: " + status + " " + constraints;
    }

    /**
     * The values a constraint check can report, in declaration order from Good to Error.
     */
    public enum ConstraintStatus {
        Good,
        Warn,
        Error
    }

    public enum ConstraintReason {
        /**
         * The codes run from 0 to 12 in declaration order, so getValue equals ordinal() for every
         * constant; inserting a constant in the middle without renumbering would break that
         * equality.
         */
        UNKNOWN (0),
        FACE_FAR (1),
        FACE_DIRECTION(2),
        FACE_MOVEMENT (3),
        FACE_NONE (4),
        FACE_OFFTARGET (5),
        IMAGE_BRIGHT (6),
        IMAGE_DARK (7),
        IMAGE_QUALITY (8),
        IMAGE_EMPTY (9),
        IMAGE_BACKLIT (10),
        LOW_FPS (11),
        CAMERA_MOVEMENT (12);

        private final int value;

        ConstraintReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
