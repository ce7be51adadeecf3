/*
 * Service that processes forwarded SMS intents using inherited SmsReceiverService behaviour.
 */
package ib.soda.base;

import net.sylelin.lab.soda.kitkat.transaction.SmsReceiverService;

public class SodaCoreReceiverService extends SmsReceiverService {
}
