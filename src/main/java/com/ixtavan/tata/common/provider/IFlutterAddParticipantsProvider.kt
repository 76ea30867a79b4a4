package com.ixtavan.tata.common.provider

import com.alibaba.android.arouter.facade.template.IProvider
import com.ixtavan.tata.common.flutter.todo.TodoParticipant

interface IFlutterAddParticipantsProvider : IProvider {
  /**
   * Adds one already selected participant per call.
   */
  fun addExistSelectPerson(todoParticipant: TodoParticipant)
}
