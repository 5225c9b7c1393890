package com.caldero.library;

/**
 * 초성 검색: 검색어의 한글 자음(ㄱ~ㅎ)은 같은 초성으로 시작하는 음절과, 나머지 글자는 그대로(대소문자 무시) 비교한다.
 */
public class SearchChar {

    private static final char[] CHOSEONG = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    /** 이름(text) 어딘가에 검색어(query)가 이어서 나오면 true */
    public static boolean matchString(String text, String query) {
        if (text == null || query == null) return false;
        for (int start = 0; start + query.length() <= text.length(); start++) {
            int i = 0;
            while (i < query.length() && matchChar(text.charAt(start + i), query.charAt(i))) i++;
            if (i == query.length()) return true;
        }
        return false;
    }

    private static boolean matchChar(char t, char q) {
        if (Character.toLowerCase(t) == Character.toLowerCase(q)) return true;
        if (t < 0xAC00 || t > 0xD7A3) return false;
        return CHOSEONG[(t - 0xAC00) / (21 * 28)] == q;
    }
}
