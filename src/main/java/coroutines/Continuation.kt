package coroutines

interface Continuation
