package com.caldero.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SearchCharTest {

	@Test
	public void initialConsonantsMatchTheSyllablesTheyBegin() {
		assertTrue(SearchChar.matchString("홍길동", "ㄱㄷ"));
		assertTrue(SearchChar.matchString("홍길동", "ㅎ길"));
		assertFalse(SearchChar.matchString("홍길동", "ㄱㅎ"));
		assertFalse(SearchChar.matchString("홍길동", "ㄲ"));
	}

	@Test
	public void otherCharactersMatchAsTheyAreIgnoringCase() {
		assertTrue(SearchChar.matchString("Bob 김철수", "bob ㄱ"));
		assertFalse(SearchChar.matchString("Bob", "bobby"));
		assertFalse(SearchChar.matchString("가나", "ㄱㄴㄷ"));
	}
}
