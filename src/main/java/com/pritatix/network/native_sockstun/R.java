package com.pritatix.network.native_sockstun;

public final class R {
  private R() {}
}
