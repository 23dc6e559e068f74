/*
 * TypeToken for Map<String, DataItem>; the constructor ignores its argument.
 */
package com.synevia.syneViaCore.connection;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class MessageMapType extends TypeToken<Map<String, DataItem>> {

    MessageMapType(MessageStore instance){
    }
}
