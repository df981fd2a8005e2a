/*
 * Exposes the six input views of the dialog_change_pin layout as typed final fields on a
 * LinearLayout root: three text fields (confirm_pin, current_pin, new_pin), each with its
 * TextInputLayout container. Both inflate overloads end in bind. bind looks up each id beneath the
 * root in a fixed order and calls the private constructor only after every lookup succeeds, so an
 * instance either holds all six views or is never created. A single viewId local and a labelled
 * block give every failed lookup one shared exit that reports the id just tried. Instances share
 * no state; each call builds a new object over the tree it was given.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.pritabex.apprageledger.R;

/**
 * View Binding класс для layout `dialog_change_pin`.
 * - Предоставляет статические методы:
 *    - {@link #inflate(LayoutInflater)}
 *    - {@link #inflate(LayoutInflater, ViewGroup, boolean)}
 *    - {@link #bind(View)}
 *
 * Метод bind(...) находит вьюхи по ID в переданной иерархии через
 * {@link ViewBindings#findChildViewById(View, int)}.
 */
public final class DialogChangePinBinding implements ViewBinding {

    /**
     * Корневой View для этого binding'а — LinearLayout, корень разметки layout/dialog_change_pin.xml.
     */
    private final LinearLayout rootView;

    // --- Публичные поля, соответствующие вью в layout ---
    // Имена полей и типы соответствуют ID вьюх в XML (R.id.confirm_pin, R.id.current_pin, R.id.new_pin и их *_layout).

    /** PIN, введённый в поле подтверждения (confirm). */
    @NonNull
    public final TextInputEditText confirmPin;

    /** Контейнер (TextInputLayout) для поля подтверждения PIN. */
    @NonNull
    public final TextInputLayout confirmPinLayout;

    /** Поле с текущим PIN (старый PIN). */
    @NonNull
    public final TextInputEditText currentPin;

    /** Контейнер (TextInputLayout) для поля с текущим PIN. */
    @NonNull
    public final TextInputLayout currentPinLayout;

    /** Поле для ввода нового PIN. */
    @NonNull
    public final TextInputEditText newPin;

    /** Контейнер (TextInputLayout) для поля нового PIN. */
    @NonNull
    public final TextInputLayout newPinLayout;

    /**
     * Приватный конструктор: нельзя создавать экземпляр напрямую; используйте {@link #inflate(LayoutInflater)}
     * или {@link #bind(View)}.
     *
     * @param rootView       корневой view блока (не null)
     * @param confirmPin     поле подтверждения PIN
     * @param confirmPinLayout контейнер поля подтверждения
     * @param currentPin     поле текущего PIN
     * @param currentPinLayout контейнер текущего PIN
     * @param newPin         поле нового PIN
     * @param newPinLayout   контейнер нового PIN
     */
    private DialogChangePinBinding(@NonNull LinearLayout rootView,
                                   @NonNull TextInputEditText confirmPin,
                                   @NonNull TextInputLayout confirmPinLayout,
                                   @NonNull TextInputEditText currentPin,
                                   @NonNull TextInputLayout currentPinLayout,
                                   @NonNull TextInputEditText newPin,
                                   @NonNull TextInputLayout newPinLayout) {
        // Plain assignment with no checks of its own. The non-null guarantee on these public
        // fields comes entirely from bind, which is the only caller and has already tested every
        // value.
        this.rootView = rootView;
        this.confirmPin = confirmPin;
        this.confirmPinLayout = confirmPinLayout;
        this.currentPin = currentPin;
        this.currentPinLayout = currentPinLayout;
        this.newPin = newPin;
        this.newPinLayout = newPinLayout;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Возвращает корневой View — LinearLayout, который является корнем layout'а dialog_change_pin.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the same LinearLayout that bind cast from its argument. The root shown in a
        // dialog and the children read through the fields therefore belong to one view tree.
        return rootView;
    }

    /**
     * Инфлейтит layout dialog_change_pin и создаёт DialogChangePinBinding.
     *
     * Этот вариант не прикрепляет дерево к родителю (parent == null).
     *
     * @param inflater инфлейтер (например, Activity.getLayoutInflater())
     * @return новый экземпляр DialogChangePinBinding
     */
    @NonNull
    public static DialogChangePinBinding inflate(@NonNull LayoutInflater inflater) {
        // parent == null -> возвращаемый view не будет автоматически добавлен
        return inflate(inflater, null, false);
    }

    /**
     * Инфлейтит layout dialog_change_pin и (в зависимости от attachToParent) присоединяет его к parent.
     *
     * @param inflater инфлейтер
     * @param parent   родительский ViewGroup для присоединения корня
     * @param attachToParent если true — корневой view будет добавлен к parent через parent.addView(...)
     * @return новый экземпляр DialogChangePinBinding
     */
    @NonNull
    public static DialogChangePinBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // Инфлейтим layout в корневой view (layout/dialog_change_pin.xml)
        final View root = inflater.inflate(R.layout.dialog_change_pin, parent, false);
        // Если просят — добавляем root к parent
        if (attachToParent) {
            // The inflate call above always passes false, so this addView is the only attach step
            // and the root is never added twice. parent is still passed to inflate so the root
            // gets layout params for that container. When attachToParent is true, parent must be
            // non-null, because addView is called on it directly.
            parent.addView(root);
        }
        // Привязываем полученный root к DialogChangePinBinding
        return bind(root);
    }

    /**
     * Бинд существующей корневой view к новому DialogChangePinBinding.
     *
     * Метод ищет в переданной иерархии дочерние вьюхи по их id и проверяет, что все они найдены.
     * Если хотя бы одна вьюха не найдена, бросает NullPointerException с указанием отсутствующего id.
     *
     * @param rootView корневой View (обычно результат LayoutInflater.inflate)
     * @return DialogChangePinBinding — обёртка с найденными полями
     * @throws NullPointerException если любой из ожидаемых ID отсутствует в иерархии
     */
    @NonNull
    public static DialogChangePinBinding bind(@NonNull View rootView) {
        // Вспомогательная переменная для хранения id отсутствующего элемента (для сообщения об ошибке)
        int viewId;

        // Finishing this block normally returns the binding. Any break skips that return and
        // reaches the throw below, with viewId holding the id whose lookup returned null.
        missingId:
        {
            // --- Ищем поле confirm_pin (TextInputEditText) ---
            viewId = R.id.confirm_pin;
            // findChildViewById searches the views beneath rootView, not rootView itself. The
            // result's type comes from the assignment, so a view with this id but a different
            // class fails with a ClassCastException rather than the missing-view message.
            TextInputEditText confirmPin = ViewBindings.<TextInputEditText>findChildViewById(rootView, viewId);
            // Lookup order decides the message: if confirm_pin and new_pin are both absent, the
            // break happens here and the exception names confirm_pin.
            if (confirmPin == null) {
                break missingId;
            }

            // --- Ищем layout контейнер для confirm_pin ---
            viewId = R.id.confirm_pin_layout;
            // viewId is reassigned before every lookup, so at any break it equals the id whose
            // lookup just failed.
            TextInputLayout confirmPinLayout = ViewBindings.<TextInputLayout>findChildViewById(rootView, viewId);
            if (confirmPinLayout == null) {
                break missingId;
            }

            // --- Ищем поле current_pin ---
            viewId = R.id.current_pin;
            // Example trace: confirm_pin and confirm_pin_layout are present but current_pin is
            // absent. viewId is then R.id.current_pin when this returns null, the block is left,
            // and the exception message ends with that resource's name.
            TextInputEditText currentPin = ViewBindings.<TextInputEditText>findChildViewById(rootView, viewId);
            if (currentPin == null) {
                break missingId;
            }

            // --- Ищем контейнер current_pin_layout ---
            viewId = R.id.current_pin_layout;
            // A container and its text field are separate ids and are checked separately; a layout
            // that has the field but not its TextInputLayout still fails here.
            TextInputLayout currentPinLayout = ViewBindings.<TextInputLayout>findChildViewById(rootView, viewId);
            if (currentPinLayout == null) {
                break missingId;
            }

            // --- Ищем поле new_pin ---
            viewId = R.id.new_pin;
            // The same check again, for the new-PIN field. Its failure is reported only if every
            // earlier lookup succeeded.
            TextInputEditText newPin = ViewBindings.<TextInputEditText>findChildViewById(rootView, viewId);
            if (newPin == null) {
                break missingId;
            }

            // --- Ищем контейнер new_pin_layout ---
            viewId = R.id.new_pin_layout;
            // This is the last lookup. Passing it means all six locals are non-null, which the
            // constructor's @NonNull parameters rely on. The cast to LinearLayout comes only after
            // this, so a wrong root type shows up as a ClassCastException only when every child id
            // was found.
            TextInputLayout newPinLayout = ViewBindings.<TextInputLayout>findChildViewById(rootView, viewId);
            if (newPinLayout == null) {
                break missingId;
            }

            // Если все найдены — создаём и возвращаем Binding с найденными элементами.
            // Корень разметки — LinearLayout, приводим явно.
            return new DialogChangePinBinding((LinearLayout) rootView,
                    confirmPin, confirmPinLayout,
                    currentPin, currentPinLayout,
                    newPin, newPinLayout);
        }

        // Сюда попадаем, только если какой-то из R.id.* не найден
        String resName = rootView.getResources().getResourceName(viewId);
        // getResourceName turns the integer id into a package:type/name string, so the message
        // names the missing layout id instead of a number. The failure is raised as a
        // NullPointerException even though nothing was dereferenced.
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
