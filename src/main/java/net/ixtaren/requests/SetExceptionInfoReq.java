package net.ixtaren.requests;

/**
 * The error report that SetExcepionInfoTransaction logs; /crashLogs is posted without a body.
 */
public class SetExceptionInfoReq {
}
