// Stand-in for the MultiType-FilePicker library's AudioFile (not served here): AddBookActivity only
// declares a field of this type and calls none of its members.
package com.vincent.filepicker.filter.entity;

public class AudioFile {
}
