package app.coroutine

/** One context handed to ContextSuspendLambda; HttpException.default is the one that means "none". */
class ScanReport
