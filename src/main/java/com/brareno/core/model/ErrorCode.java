package com.brareno.core.model;

/**
 * Server result codes kept as strings. Lookup compares exact text, so "000" and "0" are different
 * codes. Declaration order does not follow numeric order, and it only matters when two constants
 * share a code.
 */
public enum ErrorCode {

    //--------------------------------------------
    // 기본 에러
    //--------------------------------------------
    // 정상 처리
    API_OK("000"),

    // 인증 실패 관련
    API_ERR_AUTH_APP("100"),
    API_ERR_AUTH_MEMBER("110"),
    API_ERR_AUTH_ADULT("111"),
    API_ERR_AUTH_NEED_PASSWORD("112"),
    API_ERR_AUTH_NOT_ADULT("113"),
    API_ERR_AUTH_REGISTER_REQUIRE("114"),
    API_ERR_AUTH_EXCEED_SSN_LIMIT("115"),
    API_ERR_AUTH_SSN_PROVIDER_FAULT("118"),
    API_ERR_AUTH_SSN_PREVENTION("119"),
    API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE("116"),
    API_ERR_AUTH_ACCESS_TOKEN("120"),
    API_ERR_REQUEST_VALIDATION("121"),
    API_ERR_GAME_MERGE_SUSPEND("123"),

    // 가입 거부 거절 관련
    API_ERR_REGISTER_DUP_ACCOUNT("140"),
    API_ERR_REGISTER_DUP_EMAIL("141"),

    // 캐시 관련
    API_ERR_REQ_CASH_ACCOUNT_ALEADY_EXISTS("151"),
    API_ERR_REQ_CASH_NOT_EXISTS("152"),
    API_ERR_REQ_CASH_ONLY_CASH_AVAILABLE("153"),
    API_ERR_EXEC_CASH_CHARGE_FAILED("154"),
    API_ERR_REQ_CASH_NOT_ONLY_CASH_AVAILABLE("155"),
    API_ERR_EXEC_CASH_CANCEL_FAILED("156"),
    API_ERR_REQ_CASH_SHORTAGE("157"),
    API_ERR_REQ_CASH_NOT_EXIST_ACHIEVEMENT("159"),
    API_ERR_REQ_CASH_ACCOUNT_NOT_EXIST("160"),
    API_ERR_REQ_CASH_ALEADY_GIVEN_FOR_ACHIEVEMENT("161"),
    API_ERR_REQ_CASH_NOT_EXIST_ACHIEVEMENT_GIFT("162"),
    API_ERR_EXEC_CASH_ACHIEVEMENT_FAILED("163"),
    API_ERR_REQ_CASH_PRICE_LESS_THAN_ZERO("164"),
    API_ERR_EXEC_CASH_QUEST_FAILED("165"),

    // 퀘스트 관련
    API_ERR_REQ_DUP_QUEST("181"),
    API_ERR_REQ_DISABLED_QUEST("182"),
    API_ERR_REQ_DISABLED_TYPE_QUEST("183"),
    API_ERR_REQ_NOT_EXIST_QUEST("184"),

    // 요청 정보 오류
    API_ERR_REQ_WRONG("200"),
    API_ERR_REQ_DUP_EMAIL("201"),
    API_ERR_REQ_DUP_NICKNAME("202"),
    API_ERR_REQ_SNS_REGISTER("203"),
    API_ERR_REQ_SNS_MAPPING_FRIENDS("204"),
    API_ERR_REQ_ALREADY_FRIEND("205"),
    API_ERR_REQ_INVALID_NICKNAME("206"),
    API_ERR_REQ_SNS_DUP_POST("208"),
    API_ERR_REQ_DUP_ACHIEVEMENT("211"),
    API_ERR_REQ_DISABLED_ACHIEVEMENT("212"),
    API_ERR_REQ_NON_LOCK_ACHIEVEMENT("213"),

    // PARTNER 관련 오류
    API_ERR_PARTNER("250"),
    API_ERR_PARTNER_AUTHORITY("251"),

    API_ERR_INVALID_RECEIPT("260"),
    API_ERR_DUP_RECEIPT("261"),
    API_ERR_APPLE_SERVER("262"),
    API_ERR_APPLE_SOCKET("263"),
    API_ERR_ZERO_REMAINED("264"),

    //--------------------------------------------
    // 인게임빌링 오류
    //--------------------------------------------
    API_ERR_MOBILE_SERVER("2000"),
    API_ERR_NOT_EXIST_PRODUCT("2001"),
    API_ERR_ALREADY_HAVE_PRODUCT("2002"),
    API_ERR_MOBILE_GAMEAUTH("2003"),
    API_ERR_MOBILE_PAY("2004"),
    API_ERR_MOBILE_BUY("2005"),
    API_ERR_TRANSACTION_NOT_EXIST("2006"),
    API_ERR_TRANSACTION_EXPIRED("2007"),

    //--------------------------------------------
    // 인게임페이먼트 오류
    //--------------------------------------------
    API_ERR_NOT_EXIST_MEMBER_PAY_INFO("3000"),
    API_ERR_EXCEED_PAY_AMOUNT_APP("3001"),
    API_ERR_EXCEED_PAY_AMOUNT_PG("3002"),
    API_ERR_EXCEED_PAY_AMOUNT_MEMBER("3003"),

    // 기타 실행(exec) 오류
    API_ERR_EXEC("300"),

    // 요청 오류 (호출 할 수 없음)
    API_ERR_REQ_PATH("400"),

    // 서비스 장애/중단/오류 코드 500 대
    API_ERR_DOWN_SVC("500"),

    // 아이디/비밀번호와 관련된 에러
    API_ERR_SLEEP_ACCOUNT("11124"), // 휴면 인증
    API_ERR_UNREGISTER_ACCOUNT("11125"), // 미가입
    API_ERR_SUSPENDED_ACCOUNT("11126"), // 이용정지
    API_ERR_EXTRA_PASSWORD_ACCOUNT("11127"), // 추가 인증
    API_ERR_FRAUD_CHILD_ACCOUNT("11132"), // 도용 아이

    // 정지 계정
    API_ERR_FRAUD_ACCOUNT("11133"), // 도용 아빠
    API_ERR_BLOCK_GAME_ACCOUNT("11136"), // 일부게임 차단

    // 이메일
    API_ERR_REQ_RESTRICTED_EMAIL("12102"), // 사용할 수 없는 이메일
    API_ERR_REQ_ILLEGAL_EMAIL("10100"), // 일반 규칙 위반
    API_ERR_REQ_ILLEGAL_EMAIL_MIN("10101"), // 최소 글자 수 위반
    API_ERR_REQ_ILLEGAL_EMAIL_MAX("10102"), // 최대 글자 수 위반

    // 패스워드
    API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED("11114"), // 틀린 횟수 초과
    API_ERR_RESTRICTED_ABUSE_ACCOUNT("11116"), // 사용할 수 없는 계정
    API_ERR_REQ_ILLEGAL_PASSWORD("10120"), // 일반 규칙 위반
    API_ERR_REQ_ILLEGAL_PASSWORD_MIN("10121"), // 최소 글자수 위반
    API_ERR_REQ_ILLEGAL_PASSWORD_MAX("10122"), // 최대 글자수 위반
    API_ERR_REQ_ILLEGAL_PASSWORD_NSEQUENCE("10123"), // 연속된 단어 사용 금지 규칙 위반
    API_ERR_REQ_ILLEGAL_PASSWORD_NREPEAT("10124"), // 동일한 단어 반복 사용 금지 규칙 위반

    // 닉네임
    API_ERR_REQ_ILLEGAL_NICKNAME("10140"), // 일반 규칙 위반
    API_ERR_REQ_ILLEGAL_NICKNAME_MIN("10141"), // 최소 글자수 위반
    API_ERR_REQ_ILLEGAL_NICKNAME_MAX("10142"), // 최대 글자수 위반
    API_ERR_REQ_ILLEGAL_NICKNAME_NNUM("10143"), // 숫자로 시작 금지 규칙 위반
    API_ERR_REQ_ILLEGAL_NICKNAME_NNUMREPEAT("10144"), // 동일한 숫자 반복 사용 금지 규칙 위반
    API_ERR_REQ_ILLEGAL_NICKNAME_NCONSONANT_VOWEL("10145"), // 자음/모음으로 시작 금지 규칙 위반
    // 닉네임 변경
    API_ERR_NICKNAME_CHANGE_EXCEEDED("12106"), // 변경 횟수 초과

    //구글스토어 관련
    API_ERR_PAY_USER_CANCEL("20000"),
    API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE("20001"),
    API_ERR_PAY_GOOGLE_NOT_SUPPORTED("20010"),
    API_ERR_PAY_GOOGLE_DEVELOPER("20011"),
    API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED("20012"),
    /**
     * Shares "20012" with API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED. getErrorCode scans in declaration
     * order, so looking up "20012" always returns that earlier constant.
     */
    API_ERR_PAY_GOOGLE_ERROR("20012"),
    API_ERR_PAY_VERIFY("20013"),
    API_ERR_PAY_PPSVR_INTERNAL_ERROR("20014"),
    API_ERR_PAY_LIMIT_EXCEED("20015"),
    API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED("20020"),
    API_ERR_PAY_GOOGLE_UNKNOWN("20021"),
    API_ERR_PAY_NEED_VERIFY("20022"),
    API_ERR_PAY_NOT_FIRST("20023"),

    //티스토어 관련
    API_ERR_PAY_TSTORE_ERROR("20030"),

    //플러스 쿠폰 에러 코드
    API_ERR_CAMPAIGN("21000"), // 쿠폰 발급 캠페인 오류
    API_ERR_CONDITION("21001"),

    /** 기타 오류 */
    API_ERR_UNKNOWN("999");

    /**
     * Set once per constant by the constructor and matched with equals in getErrorCode.
     */
    public String code;

    ErrorCode(String code) {
        this.code = code;
    }

    /**
     * Returns the first constant whose code equals the argument. An unmatched or null argument
     * gives API_ERR_EXEC, not API_ERR_UNKNOWN.
     */
    public static ErrorCode getErrorCode(String code) {
        ErrorCode result = API_ERR_EXEC;

        // values() is scanned linearly on every call, so the cost grows with the number of
        // constants.
        for (ErrorCode tmp : ErrorCode.values()) {
            if (tmp.code.equals(code)) {
                result = tmp;
                break;
            }
        }

        return result;
    }
}
