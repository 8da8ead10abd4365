// Stand-in for the iFlytek speech SDK's SpeechRecognizer: the app only declares a field of this type.
package com.iflytek.cloud;

public class SpeechRecognizer {
}
