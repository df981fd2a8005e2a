/*
 * Exception thrown when a feature is available only with a subscription.
 */
package ru.pritabex.apprageledger.service

class SubscriptionRequiredException : IllegalStateException("Доступно с подпиской")
