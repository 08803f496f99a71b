/*
 * Stand-in for the kernal (Wintone) OCR SDK licence record com.kernal.lisence.WintoneLSCXMLInformation,
 * which no package registry serves. The app only declares a field of this type.
 */
package com.kernal.lisence;

public class WintoneLSCXMLInformation {
}
