/*
 * Stand-in for the in-app billing library's TransactionDetails (see BillingProcessor): the
 * purchase that the store's result reported. The app reads nothing from it.
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
