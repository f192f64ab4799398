/*
 * Lists the six error kinds the speech code can report.
 */
package app.speech

enum class SpeechError {
    multipleRequests, unimplemented, noLanguageIntent, recognizerNotAvailable,
    missingOrInvalidArg, unknown
}
