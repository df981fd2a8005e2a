package ru.pritabex.apprageledger.constants

/** A bank the user can pick: [key] names its icon in `assets/ic_banks/` (see [BankIcons]), [name] is shown. */
data class BankInfo(val key: String, val name: String)
