package ru.pritabex.apprageledger.security

/**
 * Sposob bystrogo vhoda posle nastrojki.
 */
enum class QuickLoginMode { QUICK, BIOMETRIC, PIN, PASSWORD }
