/*
 * A single display label with optional text and icon strings.
 */
package com.renrato.nova.sdk.model.domain.response

class ScanCodeLabelInfo(val label: String?, val icon: String?)
