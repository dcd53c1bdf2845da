package com.obvevan.shared;

public final class R {

	private R() {
	}
}
