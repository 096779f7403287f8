/*
 * Maps the supported languages to two-letter language codes, with a reverse lookup that falls back
 * to English.
 */
package com.brareno.core.internal.model;

public enum LocalCd {
    KOR("ko"),
    ENG("en"),
    JPN("ja"),
    ZHO("zh");

    private LocalCd(String langCd) {
        this.langCd = langCd;
    }

    private String langCd;

    /**
     * Uses an exact, case-sensitive match. Any unknown code, including null, gives ENG; for
     * example "fr" or "KO" both return ENG.
     */
    public static LocalCd getLocalCdByLangCd(String langCd) {
        for (LocalCd v : LocalCd.values()) {
            if (v.langCd.equals(langCd)) {
                return v;
            }
        }
        return LocalCd.ENG;
    }

    public final String getLangCd() {
        return langCd;
    }
}
