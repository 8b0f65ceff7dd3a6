/*
 * Gives DispatchHandler from the dispatch package a name in the text-input package.
 */
package textinput

typealias InputMethodHandler = dispatch.DispatchHandler
