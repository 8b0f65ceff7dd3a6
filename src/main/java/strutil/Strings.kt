package strutil

typealias Strings = text.Strings
