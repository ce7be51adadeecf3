/*
 * Service whose entire behaviour is inherited from MessageStatusService, adding nothing.
 */
package ib.soda.base;

import net.sylelin.lab.soda.kitkat.transaction.MessageStatusService;

public class SodaCoreStatusService extends MessageStatusService {
}
