package com.brareno.core.internal.model;

import java.util.regex.Pattern;

/**
 * Format rules for member attributes, checked before anything is sent to the server.
 * <ul>
 * <li>email: local part, "@", and a domain with a dot;</li>
 * <li>nickname: 2 to 12 characters, no white space, not starting with a digit;</li>
 * <li>password: 6 to 16 characters without white space, with at least one letter and one digit.</li>
 * </ul>
 */
public final class MemberValidator {

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    private static final Pattern NICKNAME = Pattern.compile("[^\\s\\d]\\S{1,11}");
    private static final Pattern PASSWORD = Pattern.compile("(?=.*[A-Za-z])(?=.*\\d)\\S{6,16}");

    private MemberValidator() {
    }

    public static boolean isValidMemberAttrFormat(MemberAttribute attr, String value) {
        if (value == null) {
            return false;
        }
        switch (attr) {
            case EMAIL:
                return EMAIL.matcher(value).matches();
            case NICKNAME:
                return NICKNAME.matcher(value).matches();
            case PASSWORD:
                return PASSWORD.matcher(value).matches();
            default:
                return false;
        }
    }
}
