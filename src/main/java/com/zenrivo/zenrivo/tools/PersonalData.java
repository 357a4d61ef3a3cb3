package com.zenrivo.zenrivo.tools;

/**
 * Holder for the profile being edited; PersonalFileActivity keeps one, its fields live in
 * the activity's JSON objects.
 */
public class PersonalData {
}
