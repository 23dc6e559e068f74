/*
 * TypeToken naming Map<String, DataItem>, used for adapter lookups of sub field maps.
 */
package com.synevia.syneViaCore.connection;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class DataItemMapType extends TypeToken<Map<String, DataItem>> {
}
