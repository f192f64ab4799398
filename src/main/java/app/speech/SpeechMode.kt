/*
 * Lists the four speech modes, with deviceDefault first at ordinal 0.
 */
package app.speech

enum class SpeechMode {
    deviceDefault, dictation, search, confirmation
}
