package net.ixtaren.requests;

/**
 * The error report that SetExcepionInfoTransaction posts to /crashLogs.
 */
public class SetExceptionInfoReq {
}
