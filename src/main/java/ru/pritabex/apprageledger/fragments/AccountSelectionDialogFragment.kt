/*
 * Shows the user's active accounts in a list and passes the tapped account to the host activity
 * before closing. Dragging a row reorders the list, and the new order is saved once the drag ends.
 * A drag that never moved instead opens the rename dialog, and swiping left asks to delete the
 * account. Accounts that take part in a challenge are blocked from rename and delete. Every
 * successful repository change calls loadAccounts, which fetches accounts and challenge ids again
 * so the fields and the adapter stay in step.
 */
package ru.pritabex.apprageledger.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import kotlinx.coroutines.launch

import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.adapter.AccountAdapter
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.BetweenDividerDecoration
import ru.pritabex.apprageledger.utils.styleAppDialog

/**
 * Диалог выбора текущего счёта пользователя.
 */
class AccountSelectionDialogFragment : DialogFragment() {

    /**
     * The host activity must implement this; onAttach throws otherwise, so a tap can always be
     * reported.
     */
    interface OnAccountSelectedListener {
        fun onAccountSelected(account: Account)
    }

    private lateinit var listener: OnAccountSelectedListener
    private lateinit var adapter: AccountAdapter
    private lateinit var recyclerView: RecyclerView

    internal lateinit var repository: AppRepository
    /**
     * Filled from the arguments in onCreateDialog; while blank, loadAccounts does nothing.
     */
    internal var login: String = ""
    /**
     * The list from the last load, used for swipe lookup by position and for the account limit
     * check in showNameDialog.
     */
    private var accounts: List<Account> = emptyList()
    /**
     * Uuids of accounts in a challenge, reloaded together with accounts so isChallengeAccount
     * matches the shown list.
     */
    private var challengeAccountIds: Set<String> = emptySet()
    /**
     * Set by onMove and read in clearView to tell a real reorder from a press that was released
     * without moving.
     */
    private var dragMoved = false

    /**
     * True only from drag start until clearView, so clearView ignores the end of swipes and other
     * non-drag gestures.
     */
    private var dragging = false

    companion object {
        /**
         * The login goes into the arguments Bundle, so it is still there when the system recreates
         * the fragment.
         */
        fun newInstance(login: String): AccountSelectionDialogFragment {
            val fragment = AccountSelectionDialogFragment()
            fragment.arguments = Bundle().apply {
                putString("argUserLogin", login)
            }
            return fragment
        }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnAccountSelectedListener
            ?: throw IllegalStateException(
                "Activity должен реализовать OnAccountSelectedListener"
            )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an activity there is nothing to build the repository from, so a default empty
        // dialog is returned.
        val activity = activity ?: return super.onCreateDialog(savedInstanceState)

        login = arguments?.getString("argUserLogin").orEmpty()
        // A blank login means there is no user to load, so the dialog closes at once without
        // touching the repository.
        if (login.isBlank()) {
            dismissAllowingStateLoss()
            return super.onCreateDialog(savedInstanceState)
        }

        // The repository is created only here, so every later repository call depends on
        // onCreateDialog having run.
        repository = AppRepository(activity)

        val root = layoutInflater.inflate(R.layout.fragment_account_selection, null)
        recyclerView = root.findViewById(R.id.recyclerView)
        // The adapter must exist before loadAccounts, because the coroutine submits its list to
        // it.
        setupRecyclerView()

        root.findViewById<View>(R.id.account_add).setOnClickListener {
            showNameDialog(null)
        }

        loadAccounts()

        return AlertDialog.Builder(activity, R.style.AccountDialogTheme) // наш стиль диалога
            .setView(root)
            .create()
    }

    private fun setupRecyclerView() {
        adapter = AccountAdapter { account ->
            listener.onAccountSelected(account)
            dismiss()
        }

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.addItemDecoration(
            BetweenDividerDecoration(requireContext(), R.drawable.divider_category)
        )
        recyclerView.adapter = adapter

        // Drags move rows vertically; only a left swipe triggers deletion.
        val touchHelper = ItemTouchHelper(
            object : ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT
            ) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    // NO_POSITION comes back for holders that are no longer bound, such as rows
                    // being removed, so no move is done then.
                    val from = viewHolder.bindingAdapterPosition
                    val to = target.bindingAdapterPosition
                    if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                        return false
                    }
                    if (from == to) {
                        return false
                    }
                    // Only the adapter is told about the move here; the repository is written
                    // once, in clearView, when the drag finishes.
                    adapter.move(from, to)
                    dragMoved = true
                    return true
                }

                override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                    super.onSelectedChanged(viewHolder, actionState)
                    when (actionState) {
                        ItemTouchHelper.ACTION_STATE_DRAG -> {
                            dragging = true
                            // Cleared at drag start so a leftover flag from an earlier gesture
                            // cannot be taken for a reorder.
                            dragMoved = false
                        }
                    }
                }

                override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                    super.clearView(recyclerView, viewHolder)
                    if (!dragging) {
                        return
                    }

                    dragging = false
                    // The flag is copied and reset before branching, so the next gesture always
                    // starts clean whichever branch runs.
                    val movedDuringDrag = dragMoved
                    dragMoved = false

                    if (movedDuringDrag) {
                        persistOrder()
                        return
                    }

                    // The row is looked up in the adapter's snapshot, the order the user now sees,
                    // rather than in accounts.
                    val position = viewHolder.bindingAdapterPosition
                    val account = adapter.snapshot().getOrNull(position)

                    // The dialog or Toast waits until ItemTouchHelper has finished clearing the
                    // row. isAdded guards against the fragment being gone by then.
                    recyclerView.post {
                        if (!isAdded || account == null) return@post
                        if (isChallengeAccount(account)) {
                            Toast.makeText(
                                requireContext(),
                                "Счёт челленджа нельзя изменить",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            showNameDialog(account)
                        }
                    }
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    val position = viewHolder.bindingAdapterPosition
                    if (position == RecyclerView.NO_POSITION) {
                        return
                    }

                    // A position outside the loaded list ends the swipe without any action.
                    val account = accounts.getOrNull(position) ?: return
                    if (isChallengeAccount(account)) {
                        // Rebinding the row brings the swiped item back into view, since nothing
                        // is deleted.
                        adapter.notifyItemChanged(position)
                        Toast.makeText(
                            requireContext(),
                            "Счёт челленджа нельзя удалить",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    // The callback runs if the user cancels or the delete fails, and it restores
                    // the swiped row; on success the reload redraws the list.
                    confirmDelete(account) {
                        adapter.notifyItemChanged(position)
                    }
                }

            }
        )

        touchHelper.attachToRecyclerView(recyclerView)
    }

    internal fun loadAccounts() {
        if (login.isBlank()) {
            return
        }

        // Accounts and challenge ids are fetched one after the other. Both fields are set before
        // the adapter gets the new list, and the submit is skipped if the fragment is no longer
        // added.
        lifecycleScope.launch {
            accounts = repository.getActiveAccountsByLogin(login)
            challengeAccountIds = repository.getChallengeParticipations(login)
                .map { it.accountUuid }
                .toSet()

            if (isAdded) {
                adapter.submitList(accounts)
            }
        }
    }

    private fun isChallengeAccount(account: Account): Boolean {
        return challengeAccountIds.contains(account.uuid)
    }

    private fun persistOrder() {
        lifecycleScope.launch {
            // The adapter's current uuid order is sent. Both outcomes reload; after a failure the
            // reload puts the stored order back on screen.
            repository.reorderAccounts(login, adapter.snapshot().map { it.uuid })
                .onSuccess { loadAccounts() }
                .onFailure {
                    loadAccounts()
                    Toast.makeText(
                        requireContext(),
                        it.message ?: "Не удалось сохранить порядок",
                        Toast.LENGTH_SHORT
                    ).show()
                }
        }
    }

    private fun showNameDialog(account: Account?) {
        // Only new accounts are checked against the limit. With accountLimit 3 and 3 loaded
        // accounts, 3 >= 3 shows the Toast. A missing user or a null limit means no limit applies,
        // and renames skip the check.
        if (account == null) {
            lifecycleScope.launch {
                val user = repository.getUserByLogin(login)
                val accountLimit = user?.subscription?.accountLimit
                if (accountLimit != null && accounts.size >= accountLimit) {
                    Toast.makeText(requireContext(), "Доступно с подпиской", Toast.LENGTH_SHORT).show()
                } else {
                    openNameDialog(null)
                }
            }
            return
        }

        openNameDialog(account)
    }

    private fun openNameDialog(account: Account?) {
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_account_name, null)
        val input = view.findViewById<TextInputEditText>(R.id.account_name_input)
        val layout = view.findViewById<TextInputLayout>(R.id.account_name_layout)
        input.setText(account?.label ?: "")
        // The cursor is placed after any existing label.
        input.setSelection(input.text?.length ?: 0)

        val dialog = MaterialAlertDialogBuilder(requireContext(), R.style.AppDialogTheme)
            .setTitle(if (account == null) R.string.accounts_add else R.string.accounts_edit)
            .setView(view)
            .setPositiveButton(R.string.profile_save, null)
            .create()

        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // The text is read at click time, so edits made after the dialog opened are saved.
                val labelText = input.text?.toString().orEmpty()
                it.isEnabled = false
                lifecycleScope.launch {
                    val result = if (account == null) {
                        repository.createAccount(login, labelText)
                    } else {
                        repository.renameAccount(account.uuid, labelText)
                    }

                    result.onSuccess {
                        dialog.dismiss()
                        loadAccounts()
                    }.onFailure {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = true
                        val message = it.message ?: "Не удалось сохранить счёт"
                        // The error is shown under the field and the dialog stays open, so the
                        // user can correct the name and press save again.
                        layout.error = message
                        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        dialog.show()
        dialog.styleAppDialog()
    }

    /**
     * onCancel defaults to doing nothing. It runs on the negative button, on back or an outside
     * tap, and on a failed delete, but never after a successful one.
     */
    private fun confirmDelete(account: Account, onCancel: () -> Unit = {}) {
        val dialog = MaterialAlertDialogBuilder(requireContext(), R.style.AppDialogTheme)
            .setTitle(R.string.accounts_delete_title)
            .setMessage(getString(R.string.accounts_delete_message, account.label))
            .setPositiveButton(R.string.notifications_delete) { _, _ ->
                lifecycleScope.launch {
                    repository.deleteAccountByUuid(account.uuid)
                        .onSuccess { loadAccounts() }
                        .onFailure {
                            Toast.makeText(
                                requireContext(),
                                it.message ?: "Не удалось удалить счёт",
                                Toast.LENGTH_SHORT
                            ).show()
                            onCancel()
                        }
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ -> onCancel() }
            .setOnCancelListener { onCancel() }
            .create()
        dialog.show()
        dialog.styleAppDialog()
    }
}
