/*
 * Lets a user manage their accounts: list them, add or rename one through a name dialog, drag rows
 * to reorder them and swipe left to delete. The activity reads a UserDto from the launching intent
 * and finishes at once if it is absent. It then builds an AppRepository, which every action calls
 * from lifecycleScope coroutines. The list is reloaded on each resume and after every successful
 * create, rename or delete, while a finished gesture saves the adapter's current order. The
 * repository, user and adapter are lateinit fields set in onCreate, so no other method may run
 * before it completes.
 */
package ru.pritabex.apprageledger

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageButton
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.AccountManageAdapter
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.BetweenDividerDecoration
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.styleAppDialog

class AccountsActivity : AppCompatActivity() {

    lateinit var repository: AppRepository
    lateinit var userDto: UserDto

    private lateinit var container: RecyclerView
    private lateinit var accountAdapter: AccountManageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_accounts)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.accounts_root)) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Converts 16dp to pixels and adds it to each system bar inset, so content clears the
            // status and navigation bars; for example, a density of 2.75 gives 44 px plus the bar
            // size.
            val padding = (16 * resources.displayMetrics.density).toInt()
            view.setPadding(
                padding + bars.left,
                padding + bars.top,
                padding + bars.right,
                padding + bars.bottom
            )
            insets
        }

        // The extra key is the class's simple name, so the caller must store the user under that
        // same key; a missing or differently typed extra ends the activity before any field is
        // assigned.
        val user = intent.getSerializableExtra(UserDto::class.simpleName) as? UserDto
        if (user == null) {
            finish()
            return
        }

        userDto = user
        repository = AppRepository(this)

        container = findViewById(R.id.accounts_container)
        // Tapping a row opens the name dialog in edit mode for that account.
        accountAdapter = AccountManageAdapter { account -> showNameDialog(account) }

        container.layoutManager = LinearLayoutManager(this)
        container.adapter = accountAdapter
        container.addItemDecoration(BetweenDividerDecoration(this, R.drawable.divider_category))

        // Drag vertically to reorder, swipe left to delete
        val dragCallback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.LEFT
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Positions can be NO_POSITION while a layout pass is pending; returning false
                // then tells ItemTouchHelper that no move happened, and otherwise moveItem's
                // result decides it.
                val from = viewHolder.bindingAdapterPosition
                val to = target.bindingAdapterPosition
                return if (from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION) {
                    accountAdapter.moveItem(from, to)
                } else {
                    false
                }
            }

            // clearView runs once when the drag or swipe interaction ends, so the order is written
            // once per gesture rather than on every step; it also fires after a swipe.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                saveOrder()
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val pos = viewHolder.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                val account = accountAdapter.currentItems()[pos]
                // A swiped row stays visually removed until the adapter is notified. Cancelling
                // redraws it at pos, while confirming lets loadAccounts replace the whole list.
                confirmDelete(account) {
                    if (pos != RecyclerView.NO_POSITION) {
                        accountAdapter.notifyItemChanged(pos)
                    }
                }
            }
        }
        ItemTouchHelper(dragCallback).attachToRecyclerView(container)

        findViewById<ImageButton>(R.id.accounts_back).setOnClickListener { finish() }
        findViewById<MaterialButton>(R.id.add_account_button).setOnClickListener { showNameDialog(null) }
    }

    override fun onResume() {
        super.onResume()
        // Because it runs in onResume, this also performs the first load after onCreate and picks
        // up changes made while the screen was in the background.
        loadAccounts()
    }

    fun loadAccounts() {
        lifecycleScope.launch {
            // Only active accounts are fetched, so a deleted account disappears on the next
            // reload.
            accountAdapter.submitList(repository.getActiveAccountsByLogin(userDto.login))
        }
    }

    private fun saveOrder() {
        lifecycleScope.launch {
            // The full list of uuids is sent in on-screen order, not just the pair that moved.
            repository.reorderAccounts(userDto.login, accountAdapter.currentItems().map { it.uuid })
        }
    }

    private fun showNameDialog(account: Account?) {
        if (account != null) {
            openNameDialog(account)
            return
        }
        // New accounts are limited by the user's subscription
        lifecycleScope.launch {
            // The user is re-read from the repository rather than taken from the intent copy. A
            // null user, subscription or accountLimit means no limit applies; with a limit of 3,
            // three active accounts block the dialog and two allow it.
            val user = repository.getUserByLogin(userDto.login)
            val limit = user?.subscription?.accountLimit
            val currentCount = repository.getActiveAccountsByLogin(userDto.login).size
            if (limit != null && currentCount >= limit) {
                showSnackbar(this@AccountsActivity, "Доступно с подпиской")
                return@launch
            }
            openNameDialog(null)
        }
    }

    private fun openNameDialog(account: Account?) {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.dialog_account_name, null)
        val input = view.findViewById<TextInputEditText>(R.id.account_name_input)
        input.setText(account?.label ?: "")
        input.setSelection(input.text?.length ?: 0)
        val layout = view.findViewById<TextInputLayout>(R.id.account_name_layout)

        // The positive button gets a null listener here and is wired in the show listener instead.
        // The button only exists once the dialog is shown, and this keeps the dialog open when
        // saving fails.
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(if (account == null) R.string.accounts_add else R.string.accounts_edit)
            .setView(view)
            .setPositiveButton(R.string.profile_save, null)
            .setNegativeButton(R.string.cancel, null)
            .create()

        dialog.setOnShowListener {
            val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            okButton.setOnClickListener {
                val name = input.text?.toString().orEmpty()
                lifecycleScope.launch {
                    val result = if (account == null) {
                        repository.createAccount(userDto.login, name)
                    } else {
                        repository.renameAccount(account.uuid, name)
                    }
                    // On failure, the message appears both under the input field and in a
                    // snackbar, with fixed text used when the exception carries no message.
                    result.onSuccess {
                        dialog.dismiss()
                        loadAccounts()
                    }.onFailure { error ->
                        val message = error.message ?: "Не удалось сохранить счёт"
                        layout.error = message
                        showSnackbar(this@AccountsActivity, message)
                    }
                }
            }
        }

        dialog.show()
        styleAppDialog(dialog)
    }

    /**
     * onCancel runs for the negative button and for a cancel by back press or outside tap, which
     * lets the swipe caller restore its row. Confirming deletes by uuid, reloads on success and
     * shows a snackbar and reloads on failure.
     */
    private fun confirmDelete(account: Account, onCancel: () -> Unit = {}) {
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.accounts_delete_title)
            .setMessage(getString(R.string.accounts_delete_message, account.label))
            .setPositiveButton(R.string.notifications_delete) { _, _ ->
                lifecycleScope.launch {
                    repository.deleteAccountByUuid(account.uuid)
                        .onSuccess {
                            loadAccounts()
                        }.onFailure { error ->
                            showSnackbar(this@AccountsActivity, error.message ?: "Не удалось удалить счёт")
                            loadAccounts()
                        }
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                onCancel()
            }
            .setOnCancelListener {
                onCancel()
            }
            .create()

        dialog.show()
        styleAppDialog(dialog)
    }
}
