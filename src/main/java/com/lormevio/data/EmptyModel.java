package com.lormevio.data;

/** Answer of calls whose results carry nothing. */
public class EmptyModel {
}
