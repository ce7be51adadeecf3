/*
 * Service whose entire behaviour is inherited from TransactionService, adding nothing.
 */
package ib.soda.base;

import net.sylelin.lab.soda.kitkat.transaction.TransactionService;

public class SodaCoreService extends TransactionService {
}
