/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.caldero.info;

public class FolderRoomDataInfo_$$ExternalSynthetic0 {}
